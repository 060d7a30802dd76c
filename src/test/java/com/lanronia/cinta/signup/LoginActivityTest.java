/*
 * Checks sign-in on the login screen against the server. logIn sets the screen up, fills in email
 * and password and taps sign in. The answer comes back asynchronously, so each test then waits
 * with waitFor. A right password must leave a token the server accepts and start the launcher,
 * which in turn starts the main page. A wrong one must show the server's warning 5 and store no
 * token.
 */
package com.lanronia.cinta.signup;

import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.lanronia.cinta.AppTestBase;
import com.lanronia.cinta.LauncherActivity;
import com.lanronia.cinta.MainPageActivity;
import com.lanronia.cinta.R;
import com.lanronia.cinta.utils.ServerRequestHandler;
import com.lanronia.cinta.utils.UserPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class LoginActivityTest extends AppTestBase {

    private LoginActivity logIn(String email, String password) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.activityLoginEmail)).setText(email);
        ((EditText) activity.findViewById(R.id.activityLoginPassword)).setText(password);
        activity.findViewById(R.id.activityLoginSignIn).performClick();
        return activity;
    }

    @Test
    public void logInStoresTheTokenAndTheLauncherOpensTheMainPage() throws Exception {
        String email = uniqueEmail("login");
        signUpOnServer(email, "secret1", "Lina", "F", 1, "1991-01-01");
        final LoginActivity activity = logIn(email, "secret1");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // peek leaves the intent queued, so getNextStartedActivity below still finds it.
                return shadowOf(activity).peekNextStartedActivity() != null;
            }
        });
        // The stored token is checked on the server itself: a profile request made with it returns
        // 1.
        assertEquals(1, ServerRequestHandler.getUserProfileResponse(UserPreferences.getToken(context())).getResult());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LauncherActivity.class.getName(), next.getComponent().getClassName());
        // The launcher is built from the very intent LoginActivity started, so it runs as it would
        // after a real sign-in.
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class, next).setup().get();
        assertEquals(MainPageActivity.class.getName(),
                shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aWrongPasswordShowsTheServerWarning() throws Exception {
        String email = uniqueEmail("wrong");
        signUpOnServer(email, "secret1", "Wira", "M", 2, "1989-03-04");
        LoginActivity activity = logIn(email, "secret2");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Only the support-library AlertDialog matches here, so a framework progress
                // dialog shown while waiting does not end the wait.
                return ShadowDialog.getLatestDialog() instanceof AlertDialog;
            }
        });
        // The text is read from the dialog's standard message view.
        TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(activity.getString(R.string.server_warning_5), message.getText().toString());
        assertNull(UserPreferences.getToken(context()));
    }
}
