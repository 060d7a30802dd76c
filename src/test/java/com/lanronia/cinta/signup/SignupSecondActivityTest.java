/*
 * Follows a sign-up left half done. An email stored under signUpInfo makes the tutorial screen
 * start SignupSecondActivity, which lists that email first. Tapping next opens the sign-up form,
 * closes this screen and removes the stored email.
 */
package com.lanronia.cinta.signup;

import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.lanronia.cinta.AppTestBase;
import com.lanronia.cinta.R;
import com.lanronia.cinta.tutorial.TutorialIndicatorActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SignupSecondActivityTest extends AppTestBase {

    @Test
    public void anUnfinishedSignUpIsTakenOnToTheSignUpForm() {
        // commit writes synchronously, so the email is in place before the tutorial screen is
        // built.
        context().getSharedPreferences("signUpInfo", Context.MODE_PRIVATE).edit().putString("email", "half@example.com").commit();
        TutorialIndicatorActivity tutorial = Robolectric.buildActivity(TutorialIndicatorActivity.class).setup().get();
        Intent next = shadowOf(tutorial).getNextStartedActivity();
        assertEquals(SignupSecondActivity.class.getName(), next.getComponent().getClassName());

        SignupSecondActivity activity = Robolectric.buildActivity(SignupSecondActivity.class, next).setup().get();
        ListView details = (ListView) activity.findViewById(R.id.listViewSignUpInfo);
        assertEquals("half@example.com", details.getAdapter().getItem(0));
        activity.findViewById(R.id.buttonSignUpSecondNext).performClick();
        assertEquals(SignupActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // Checks that the half-done entry is cleared, not only left behind.
        assertFalse(context().getSharedPreferences("signUpInfo", Context.MODE_PRIVATE).contains("email"));
    }
}
