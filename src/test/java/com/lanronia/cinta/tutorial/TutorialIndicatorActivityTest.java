/*
 * Tests the tutorial screen. The first test waits until the app has stored a nonzero IaId, then
 * checks the four pages, the skip button and the two buttons on the last page. With IaId set to 0
 * both buttons show the try-again error and start nothing; with the saved id back they open login
 * and sign-up. The second test stores a token and checks that the screen goes straight to the main
 * page with that token in no log message.
 */
package com.lanronia.cinta.tutorial;

import android.app.AlertDialog;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanronia.cinta.AppTestBase;
import com.lanronia.cinta.MainPageActivity;
import com.lanronia.cinta.R;
import com.lanronia.cinta.signup.LoginActivity;
import com.lanronia.cinta.signup.SignupActivity;
import com.lanronia.cinta.utils.UserPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class TutorialIndicatorActivityTest extends AppTestBase {

    @Test
    public void fourPagesSkipToLoginAndSignUpWhichNeedTheInstallAppId() throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The id arrives asynchronously, so the test polls for it and keeps the value to
                // restore later.
                return UserPreferences.getIaId(context()) != 0;
            }
        });
        int iaId = UserPreferences.getIaId(context());
        TutorialIndicatorActivity activity = Robolectric.buildActivity(TutorialIndicatorActivity.class).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        TextView title = (TextView) activity.findViewById(R.id.tvTitleText);
        TextView body = (TextView) activity.findViewById(R.id.tvBodyText);
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(activity.getString(R.string.tutorial_title_1), title.getText().toString());
        // Moving the pager to the second page must change title and body at once, with no waiting.
        pager.setCurrentItem(1);
        assertEquals(activity.getString(R.string.tutorial_title_2), title.getText().toString());
        assertEquals(activity.getString(R.string.tutorial_description_2), body.getText().toString());

        activity.findViewById(R.id.btnSkipTutorial).performClick();
        // Skip jumps to index 3, the last of the four pages.
        assertEquals(3, pager.getCurrentItem());
        assertEquals(View.GONE, title.getVisibility());
        RelativeLayout page = (RelativeLayout) activity.findViewById(R.id.relativeLayoutTutorialPage);
        // The buttons are found by position: they sit in the last child of the page layout, login
        // first and sign-up second, so a layout change breaks these lines.
        View buttons = page.getChildAt(page.getChildCount() - 1);
        assertEquals(View.VISIBLE, buttons.getVisibility());
        Button login = (Button) ((android.view.ViewGroup) buttons).getChildAt(0);
        Button signUp = (Button) ((android.view.ViewGroup) buttons).getChildAt(1);
        assertEquals(activity.getString(R.string.login), login.getText().toString());
        assertEquals(activity.getString(R.string.sign_up), signUp.getText().toString());

        // 0 is the value the wait above treated as not yet set.
        UserPreferences.setIaId(context(), 0);
        for (Button button : new Button[]{login, signUp}) {
            button.performClick();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(activity.getString(R.string.error_try_again), shadowOf(dialog).getMessage().toString());
            dialog.dismiss();
            // getNextStartedActivity removes the intent it returns, so null means this click
            // started nothing.
            assertNull(shadowOf(activity).getNextStartedActivity());
        }

        UserPreferences.setIaId(context(), iaId);
        login.performClick();
        // Because that call removes the intent, the sign-up check below sees only the intent from
        // its own click.
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        signUp.performClick();
        assertEquals(SignupActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aStoredTokenOpensTheMainPageWithoutWritingTheTokenToTheLog() {
        UserPreferences.saveToken(context(), "secret-token-1");
        TutorialIndicatorActivity activity = Robolectric.buildActivity(TutorialIndicatorActivity.class).setup().get();
        assertEquals(MainPageActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // Every captured log message is searched, and the message doubles as the assertion
            // text, so a failure shows the offending line.
            assertFalse(item.msg, item.msg.contains("secret-token-1"));
        }
    }
}
