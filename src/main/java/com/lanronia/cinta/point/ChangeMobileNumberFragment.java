/*
 * Reads a mobile number, asks the server to send it a verification code, and on success opens
 * VerificationPageFragment. An empty entry gets a dialog instead of a request.
 * VerificationCodeTask sends the stored token and the number off the main thread. A result of 1
 * moves on to the verification page; any other code goes to ServerWarningResponseHandler.
 * getPageTitle is the one hook subclasses change, as CylerexMemberPointsFragment does.
 */
package com.lanronia.cinta.point;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.cylerex.json.GetVerificationCodeResponse;
import com.lanronia.cinta.R;
import com.lanronia.cinta.common.CustomAsyncTask;
import com.lanronia.cinta.common.FcsFragment;
import com.lanronia.cinta.dialogbox.FcsDialogHandler;
import com.lanronia.cinta.utils.ServerRequestHandler;
import com.lanronia.cinta.utils.ServerWarningResponseHandler;
import com.lanronia.cinta.utils.TaskUtils;
import com.lanronia.cinta.utils.UserPreferences;
import com.lanronia.cinta.utils.ViewUtils;

/**
 * Takes a mobile number, asks the server to send a verification code to it, and goes on to the
 * verification page with that number.
 */
public class ChangeMobileNumberFragment extends FcsFragment {

    private EditText editTextMobileNumber;

    public ChangeMobileNumberFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_change_mobile_number, container, false);
        editTextMobileNumber = (EditText) rootView.findViewById(R.id.editTextMobileNumber);
        rootView.findViewById(R.id.btnSendVerificationCode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendVerificationCode();
            }
        });
        setHasOptionsMenu(true);
        ownerActivity.getSupportActionBar().show();
        // The title comes from getPageTitle, so a subclass reuses this whole page with only a
        // different heading.
        ownerActivity.getSupportActionBar().setTitle(getPageTitle());
        return rootView;
    }

    /**
     * Overridden by CylerexMemberPointsFragment to return member_points; everything else is
     * shared.
     */
    protected int getPageTitle() {
        return R.string.change_mobile_number;
    }

    private void sendVerificationCode() {
        // Trimmed first, so a number typed as spaces alone counts as empty and sends no request.
        String msisdn = editTextMobileNumber.getText().toString().trim();
        if (TaskUtils.isEmpty(msisdn)) {
            FcsDialogHandler.showDialog(ownerActivity, null, getString(R.string.enter_mobile_number), getString(R.string.ok), null, null, null);
        } else {
            new VerificationCodeTask(ownerActivity).execute(msisdn);
        }
    }

    private void openVerificationPage(String msisdn) {
        Bundle args = new Bundle();
        args.putString("msisdn", msisdn);
        VerificationPageFragment verificationPageFragment = new VerificationPageFragment();
        verificationPageFragment.setArguments(args);
        // Kept in the back stack, so going back from verification returns to this number entry.
        ViewUtils.launchFragmentKeepingInBackStack(ownerActivity, verificationPageFragment);
    }

    class VerificationCodeTask extends CustomAsyncTask<String, Void, GetVerificationCodeResponse> {
        Context mContext;
        /**
         * Set in doInBackground so that onPostExecute can hand the same number to the verification
         * page.
         */
        String msisdn;

        public VerificationCodeTask(Context context) {
            super(context);
            mContext = context;
        }

        @Override
        protected GetVerificationCodeResponse doInBackground(String... params) {
            // Only the first parameter is used.
            msisdn = params[0];
            return ServerRequestHandler.getVerificationCode(UserPreferences.getToken(mContext), msisdn);
        }

        @Override
        protected void onPostExecute(GetVerificationCodeResponse response) {
            super.onPostExecute(response);
            // 1 is success; any other result code is passed to ServerWarningResponseHandler and
            // the page stays here.
            if (response.getResult() == 1) {
                openVerificationPage(msisdn);
            } else {
                ServerWarningResponseHandler.handleResult(ownerActivity, response.getResult());
            }
        }
    }
}
