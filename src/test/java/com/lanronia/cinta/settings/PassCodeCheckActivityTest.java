/*
 * Checks PassCodeCheckActivity with a saved token and passcode. A wrong code shows the
 * wrong_passcode alert and leaves the activity open. The saved code starts MainPageActivity and
 * finishes this one.
 */
package com.lanronia.cinta.settings;

import android.widget.EditText;

import com.lanronia.cinta.AppTestBase;
import com.lanronia.cinta.MainPageActivity;
import com.lanronia.cinta.R;
import com.lanronia.cinta.utils.UserPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PassCodeCheckActivityTest extends AppTestBase {

    @Test
    public void theRightPasscodeOpensTheMainPageAWrongOneIsRefused() {
        // Both values are saved before setup, so the activity starts with them already stored.
        UserPreferences.saveToken(context(), "token");
        UserPreferences.savePasscode(context(), "2468");
        PassCodeCheckActivity activity = Robolectric.buildActivity(PassCodeCheckActivity.class).setup().get();
        EditText passCode = (EditText) activity.findViewById(R.id.editTextPassCode);

        passCode.setText("1357");
        activity.findViewById(R.id.buttonPassCodeOk).performClick();
        assertEquals(activity.getString(R.string.wrong_passcode),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // No start and no finishing together show that a wrong code keeps the user on this screen.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());

        passCode.setText("2468");
        activity.findViewById(R.id.buttonPassCodeOk).performClick();
        // The wrong try recorded no start, so the next start read here is the one caused by the
        // right code.
        assertEquals(MainPageActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
