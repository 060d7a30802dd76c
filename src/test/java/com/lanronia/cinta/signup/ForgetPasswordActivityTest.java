/*
 * Drives the password-reset screen against the server. request types an address, taps the button
 * and waits for the first alert that is not a progress dialog, then returns that alert's message.
 * The test signs an account up and sends the reset while standard output is captured. It pulls the
 * new password out of that output with a pattern built around the quoted email, checks that the
 * new password signs in and the old one is refused, and checks that an address never signed up
 * gets the not-registered message.
 */
package com.lanronia.cinta.signup;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.widget.EditText;

import com.lanronia.cinta.AppTestBase;
import com.lanronia.cinta.R;
import com.lanronia.cinta.utils.ServerRequestHandler;
import com.lanronia.cinta.utils.TaskUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ForgetPasswordActivityTest extends AppTestBase {

    private String request(ForgetPasswordActivity activity, String email) throws Exception {
        // Clearing the recorded dialogs first keeps the wait below from ending on a dialog left by
        // an earlier request.
        ShadowAlertDialog.reset();
        ((EditText) activity.findViewById(R.id.editTextForgetPasswordEmail)).setText(email);
        activity.findViewById(R.id.buttonForgetPassword).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
                // ProgressDialog extends AlertDialog, so it is ruled out here; otherwise the wait
                // could end while the request is still running.
                return dialog != null && !(dialog instanceof ProgressDialog);
            }
        });
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void aRegisteredEmailGetsANewPasswordAnUnknownOneIsRefused() throws Exception {
        String email = uniqueEmail("forgot");
        signUpOnServer(email, "secret1", "Fira", "F", 1, "1992-02-02");
        ForgetPasswordActivity activity = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();
        PrintStream console = System.out;
        ByteArrayOutputStream serverLog = new ByteArrayOutputStream();
        // Output is redirected only while the request runs, and the finally restores the console
        // even when the assertion fails.
        System.setOut(new PrintStream(serverLog, true));
        try {
            assertEquals(activity.getString(R.string.password_request_sent), request(activity, email));
        } finally {
            System.setOut(console);
        }
        // the stand-in's log stands in for the mail
        Matcher password = Pattern.compile("new password for " + Pattern.quote(email) + " is (\\S+)").matcher(serverLog.toString());
        assertTrue(password.find());
        // signIn takes the MD5 of the password: the password read from the output gives 1, and the
        // old one now gives 5.
        assertEquals(1, ServerRequestHandler.signIn(email, TaskUtils.toMD5(password.group(1)), context()).getResult());
        assertEquals(5, ServerRequestHandler.signIn(email, TaskUtils.toMD5("secret1"), context()).getResult());
        assertEquals(activity.getString(R.string.email_address_not_registered),
                request(activity, uniqueEmail("nobody")));
    }
}
