/*
 * Lets a user request a password reset for an email address. Each button click copies the field's
 * text into the email field and calls processForgotPassword, which checks that the text is present
 * and well-formed before starting ResetPasswordTask with the address. The task sends the request
 * in the background and maps the server's result code to one of three dialog messages.
 */
package com.lanronia.cinta.signup;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.cylerex.json.ResetUserPasswordResponse;
import com.lanronia.cinta.R;
import com.lanronia.cinta.common.CustomAsyncTask;
import com.lanronia.cinta.common.ToolbarFcsActivity;
import com.lanronia.cinta.dialogbox.FcsDialogHandler;
import com.lanronia.cinta.utils.ServerRequestHandler;
import com.lanronia.cinta.utils.TaskUtils;
import com.lanronia.cinta.utils.ViewUtils;

public class ForgetPasswordActivity extends ToolbarFcsActivity {

    EditText editTextEmail;
    /**
     * Holds the text captured at the most recent click; processForgotPassword reads this field
     * rather than the view, so it must be set first.
     */
    String email;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_forget_password);
        editTextEmail = (EditText) findViewById(R.id.editTextForgetPasswordEmail);
        findViewById(R.id.buttonForgetPassword).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read fresh on every click, so edits made after an earlier attempt are picked up.
                email = editTextEmail.getText().toString();
                processForgotPassword();
            }
        });
    }

    protected void processForgotPassword() {
        // Emptiness is tested before format, so a blank field gets the "key in all information"
        // message rather than the invalid-address one.
        if(TaskUtils.isEmpty(email)){
            ViewUtils.alertUser(ForgetPasswordActivity.this,
                    getResources().getString(R.string.please_key_in_all_information));
        }else if (!TaskUtils.isValidEmail(email)) {
            ViewUtils.alertUser(ForgetPasswordActivity.this,
                    getResources().getString(R.string.email_address_not_valid));
        }else {
            // The address is the only execute argument and is read back as params[0] in
            // doInBackground.
            new ResetPasswordTask(this, getString(R.string.reset_password_text), getString(R.string.requesting)).execute(email);
        }
    }

    @Override
    protected void updateToolBarTitle() {
        getSupportActionBar().setTitle(R.string.forgot_pass);
    }

    class ResetPasswordTask extends CustomAsyncTask<String, Void, ResetUserPasswordResponse> {

        public ResetPasswordTask(Context context, String title, String message) {
            super(context, title, message);
        }

        @Override
        protected ResetUserPasswordResponse doInBackground(String... params) {
            // Runs off the UI thread and hands the request handler's response straight to
            // onPostExecute.
            return ServerRequestHandler.resetUserPassword(params[0]);
        }

        @Override
        protected void onPostExecute(ResetUserPasswordResponse resetUserPasswordResponse) {
            super.onPostExecute(resetUserPasswordResponse);
            // Result code 1 means the reset request was sent and 4 means the address is not
            // registered; every other code falls through to the generic error dialog.
            if (resetUserPasswordResponse.getResult() == 1) {
                String message = getResources().getString(R.string.password_request_sent);
                FcsDialogHandler.showDialog(ForgetPasswordActivity.this, null, message, getString(R.string.ok), null, null, null);
            } else if (resetUserPasswordResponse.getResult() == 4) {
                String message = getResources().getString(R.string.email_address_not_registered);
                FcsDialogHandler.showDialog(ForgetPasswordActivity.this, null, message, getString(R.string.ok), null, null, null);
            } else {
                String message = getResources().getString(R.string.something_went_wrong);
                FcsDialogHandler.showDialog(ForgetPasswordActivity.this, null, message, getString(R.string.ok), null, null, null);
            }
        }
    }
}
