package com.lanronia.cinta.signup;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.widget.EditText;

import com.lanronia.cinta.AppTestBase;
import com.lanronia.cinta.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class ForgetPasswordActivityTest extends AppTestBase {

    private String request(ForgetPasswordActivity activity, String email) throws Exception {
        ShadowAlertDialog.reset();
        ((EditText) activity.findViewById(R.id.editTextForgetPasswordEmail)).setText(email);
        activity.findViewById(R.id.buttonForgetPassword).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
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
        assertEquals(activity.getString(R.string.password_request_sent), request(activity, email));
        assertEquals(activity.getString(R.string.email_address_not_registered),
                request(activity, uniqueEmail("nobody")));
    }
}
