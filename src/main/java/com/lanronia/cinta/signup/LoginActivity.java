/*
 * Signs a user in with email and password. A click runs handleUserLogin, which validates the
 * input, checks the network, stores the email, shows a blocking progress dialog and starts
 * LoginTask with the email and hashed password. The task's onPostExecute passes the response to
 * handleResult, which closes the dialog; on result 1 it replaces the stored user data, opens the
 * launcher as a fresh task and finishes, otherwise it hands the code to the warning handler. Sync
 * updates are logged on resume, pause and failed sign-in, and the email field suggests previously
 * used addresses.
 */
package com.lanronia.cinta.signup;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;

import com.cylerex.json.SignInResponse;
import com.cylerex.model.LoginDetail;
import com.lanronia.cinta.LauncherActivity;
import com.lanronia.cinta.R;
import com.lanronia.cinta.common.CustomAsyncTask;
import com.lanronia.cinta.common.LastSyncUpdateAsyncTask;
import com.lanronia.cinta.common.ToolbarFcsActivity;
import com.lanronia.cinta.common.UserStatus;
import com.lanronia.cinta.utils.GCMRegistration;
import com.lanronia.cinta.utils.ServerRequestHandler;
import com.lanronia.cinta.utils.ServerWarningResponseHandler;
import com.lanronia.cinta.utils.TaskUtils;
import com.lanronia.cinta.utils.UserPreferences;
import com.lanronia.cinta.utils.ViewUtils;

public class LoginActivity extends ToolbarFcsActivity {
    Button mLogInButton;
    AutoCompleteTextView emailText;
    /**
     * Null whenever no loading dialog is showing; showLoadingDialog(false) relies on this to skip
     * dismissal when nothing was opened.
     */
    private ProgressDialog mWaitingDialog = null;
    GCMRegistration gcmRegistration;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_login);
        emailText = (AutoCompleteTextView) findViewById(R.id.activityLoginEmail);
        setupAutoCompleteAdapter();
        mLogInButton = (Button) findViewById(R.id.activityLoginSignIn);
        mLogInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("LoginTAG", "Button CLICKED!");
                handleUserLogin();
            }
        });
        findViewById(R.id.textForgetPass).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openForgetPasswordPage();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Records a last-sync update tagged with the page event, here when the page comes into
        // view.
        TaskUtils.lastSyncUpdateForNormalDetails(this, "login_page_resume");
    }

    @Override
    protected void onPause() {
        // Logged before super.onPause so the record is made while the activity is still in its
        // resumed state.
        TaskUtils.lastSyncUpdateForNormalDetails(this, "login_page_pause");
        super.onPause();
    }

    private void setupAutoCompleteAdapter() {
        Log.d("LoginActivity", "emails size= " + TaskUtils.getUserEmails(this).size());
        // Suggestions come from the emails that TaskUtils keeps for this device; it is called a
        // second time here after the logged size check.
        ArrayAdapter<String> adapter = new ArrayAdapter<>
                (this, R.layout.text_sugestion_row, TaskUtils.getUserEmails(this));
        emailText.setAdapter(adapter);
    }

    protected void openForgetPasswordPage() {
        Intent forgetPassIntent = new Intent(this, ForgetPasswordActivity.class);
        startActivity(forgetPassIntent);
    }

    private void handleUserLogin() {
        String email = getEmail();
        // Only the hashed value is sent to the server, while the emptiness check below uses the
        // raw password text.
        String md5Password = TaskUtils.toMD5(getPassword());
        if (TaskUtils.isEmpty(email) || TaskUtils.isEmpty(getPassword())) {
            ViewUtils.alertUser(LoginActivity.this, getResources().getString(R.string.please_key_in_all_information));
        } else if (!TaskUtils.isValidEmail(email)) {
            ViewUtils.alertUser(LoginActivity.this, getResources().getString(R.string.email_address_not_valid));
        } else if (TaskUtils.isNetworkAvailable(this)) {
            // The email is stored before the request, so it is kept even if sign-in later fails.
            UserPreferences.saveEmail(this, email);
            showLoadingDialog(true);
            new LoginTask(getApplicationContext()).execute(email, md5Password);
        } else {
            ServerWarningResponseHandler.handleResult(this, -1);
        }
    }

    protected String getEmail() {
        return this.emailText.getText().toString();
    }

    protected String getPassword() {
        return ((EditText) findViewById(R.id.activityLoginPassword)).getText().toString();
    }

    public void handleResult(SignInResponse response) {
        showLoadingDialog(false);
        try {
            // Any exception in this block, including a null response failing on getResult, lands
            // in the catch and is reported as code 0.
            if (response.getResult() == 1) {
                // The previous user's stored data is cleared before the new token and status are
                // saved.
                TaskUtils.clearUserInfo(this);
                UserPreferences.saveToken(this, response.getAtoken());
                // The server's userstatus is used as an index into UserStatus.values(), so it must
                // lie in 0 to count-1; an out-of-range value throws and ends up reported as code
                // 0.
                UserPreferences.saveUserStatus(this, UserStatus.values()[response.getUserstatus()]);
                TaskUtils.setUserJustLoginFlag(this, true);
                LoginDetail loginDetail = new LoginDetail();
                new LastSyncUpdateAsyncTask(this, loginDetail).execute();
                // The flags clear the back stack, so the launcher becomes the task root and Back
                // cannot return to this screen.
                startLauncherActivity();
                finish();
            } else {
                TaskUtils.lastSyncUpdateForNormalDetails(this, "login_fail");
                ServerWarningResponseHandler.handleResult(this, response.getResult());
            }
        } catch (Exception e) {
            e.printStackTrace();
            ServerWarningResponseHandler.handleResult(this, 0);
        }
    }

    /**
     * True builds and shows a new non-cancelable dialog; false hides and cancels the current one
     * and clears the reference.
     */
    private void showLoadingDialog(boolean option) {
        if (option) {
            mWaitingDialog = new ProgressDialog(this);
            mWaitingDialog.setMessage(getString(R.string.add_fren_loading_title));
            mWaitingDialog.setCancelable(false);
            mWaitingDialog.show();
        } else {
            if (mWaitingDialog != null) {
                mWaitingDialog.hide();
                mWaitingDialog.cancel();
                mWaitingDialog = null;
            }
        }
    }

    private void startLauncherActivity() {
        Intent launcherIntent = new Intent(LoginActivity.this, LauncherActivity.class);
        launcherIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(launcherIntent);
    }

    class LoginTask extends CustomAsyncTask<String, Void, SignInResponse> {
        public LoginTask(Context context) {
            // Passes the title and message strings through to the CustomAsyncTask base class.
            super(context, getString(R.string.please_wait), getString(R.string.signing_in));
        }

        @Override
        protected SignInResponse doInBackground(String... params) {
            // params[0] is the email and params[1] the hashed password, in the order given to
            // execute.
            return ServerRequestHandler.signIn(params[0], params[1], getApplicationContext());
        }

        @Override
        protected void onPostExecute(SignInResponse signInResponse) {
            super.onPostExecute(signInResponse);
            handleResult(signInResponse);
        }
    }
}
