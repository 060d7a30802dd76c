/*
 * Checks which screen LauncherActivity forwards to, given what is saved in UserPreferences before
 * it starts: the tutorial without a token, the main page with a token, and the passcode check when
 * a passcode is saved as well.
 */
package com.lanronia.cinta;

import android.content.Intent;

import com.lanronia.cinta.settings.PassCodeCheckActivity;
import com.lanronia.cinta.tutorial.TutorialIndicatorActivity;
import com.lanronia.cinta.utils.UserPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LauncherActivityTest extends AppTestBase {

    /**
     * Builds the launcher through its whole lifecycle, requires that it has already finished
     * itself, and returns the class name of the activity it started next.
     */
    private String launch() {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        assertTrue(launcher.isFinishing());
        Intent next = shadowOf(launcher).getNextStartedActivity();
        return next.getComponent().getClassName();
    }

    @Test
    public void withoutTokenTheTutorialOpens() {
        assertEquals(TutorialIndicatorActivity.class.getName(), launch());
    }

    @Test
    public void withTokenTheMainPageOpens() {
        UserPreferences.saveToken(context(), "token");
        assertEquals(MainPageActivity.class.getName(), launch());
    }

    @Test
    public void withPasscodeThePasscodeIsAskedFirst() {
        UserPreferences.saveToken(context(), "token");
        UserPreferences.savePasscode(context(), "1234");
        assertEquals(PassCodeCheckActivity.class.getName(), launch());
    }
}
