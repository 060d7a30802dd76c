/*
 * Takes a verification code for a mobile number passed in the "msisdn" argument and submits both
 * to the server on a background task. A text watcher recolours the verify button as the code field
 * fills or empties. A tap trims the code and either shows a prompt or starts VerificationTask,
 * whose response goes to processResult. Code 1 stores the number and, once the user confirms,
 * opens the redemption history; codes 6 and 8 show an incorrect-code dialog.
 */
package com.lanronia.cinta.point;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.cylerex.json.GetVerifiedPointRedemptionResponse;
import com.lanronia.cinta.R;
import com.lanronia.cinta.common.CustomAsyncTask;
import com.lanronia.cinta.common.FcsFragment;
import com.lanronia.cinta.dialogbox.DialogButtonListener;
import com.lanronia.cinta.dialogbox.FcsDialogHandler;
import com.lanronia.cinta.utils.ServerRequestHandler;
import com.lanronia.cinta.utils.TaskUtils;
import com.lanronia.cinta.utils.UserPreferences;
import com.lanronia.cinta.utils.ViewUtils;

public class VerificationPageFragment extends FcsFragment {

	private static final String TAG = "VerificationPage";
	/**
	 * Set only from the "msisdn" argument in onCreateView; it stays null when that argument is
	 * absent, and it is sent as the first task parameter.
	 */
	String msisdn;
	Button btnVerify;
	EditText editText;

	public VerificationPageFragment() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_verification_page, container, false);
		if (getArguments() != null && getArguments().containsKey("msisdn")){
			msisdn = getArguments().getString("msisdn");
		}
		initializeView(rootView);
		return rootView;
	}

	private void setUpActionBar() {
		setHasOptionsMenu(true);
		ownerActivity.getSupportActionBar().show();
		setActionBarTitle();
	}

	private void setActionBarTitle() {
		ownerActivity.getSupportActionBar().setTitle("Verification Page");
	}

	private void initializeView(View rootView) {
		btnVerify = (Button) rootView.findViewById(R.id.btnVerify);
		editText = (EditText) rootView.findViewById(R.id.editTextVerificationCode);

		editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void afterTextChanged(Editable s) {
				// Uses the raw length, so a field holding only spaces turns the button red, while
				// doVerification still rejects it as empty after trimming.
				if(editText.getText().length()>0){
					enableVerifyButton(true);
				} else {
					enableVerifyButton(false);
				}
			}
		});
		
	
		setUpActionBar();

		btnVerify.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doVerification();
			}
		});

	}
	
	private void doVerification(){
		String verificationCode = editText.getText().toString().trim();
		// An empty code after trimming shows a prompt and sends no request.
		if(TaskUtils.isEmpty(verificationCode)){
			FcsDialogHandler.showDialog(ownerActivity, null, "Please enter the verification code sent to your mobile earlier.", "OK", null, null, null);
		} else {
			// The order msisdn then code matches params[0] and params[1] in doInBackground.
			new VerificationTask(ownerActivity).execute(msisdn, verificationCode);
		}
	}
	
	/**
	 * Only the colour changes; the button stays clickable either way, so doVerification checks for
	 * an empty code itself.
	 */
	private void enableVerifyButton(boolean enable){
		if(enable){
			btnVerify.setBackgroundColor(getResources().getColor(R.color.button_red_color));
		} else {
			btnVerify.setBackgroundColor(getResources().getColor(R.color.text_gray_color));	
		}
	}
	
	/**
	 * doInBackground makes the server call; onPostExecute hands the response back to the
	 * fragment's processResult.
	 */
	class VerificationTask extends CustomAsyncTask<String, Void, GetVerifiedPointRedemptionResponse>{
		Context mContext;
		public VerificationTask(Context context) {
			super(context);
			mContext = context;
		}

		@Override
		protected GetVerifiedPointRedemptionResponse doInBackground(String... params) {
			// The token is read from preferences at the time of the call, not when the task is
			// created.
			return ServerRequestHandler.getVerifiedPointRedemption(UserPreferences.getToken(mContext), params[0], params[1]);
		}
		
		@Override
		protected void onPostExecute(GetVerifiedPointRedemptionResponse result) {
			super.onPostExecute(result);
			processResult(result);
		}

	}
	
	private void processResult(GetVerifiedPointRedemptionResponse getVerifiedPointRedemptionResponse){
		String message = null;
		Log.d(TAG, "VerifiedPointRedemptionResponse "+getVerifiedPointRedemptionResponse.getResult());
		// Any result code other than 1, 6 or 8 shows nothing and leaves the screen as it is.
		switch (getVerifiedPointRedemptionResponse.getResult()) {
		case 1:
			onSuccessfulVerification();
			break;
		case 6:
			// Converting the parsed HTML to a string drops the bold markup, so the dialog shows
			// plain text with "Incorrect Code!" running straight into "Please".
			message = Html.fromHtml("<b>Incorrect Code!</b>Please ensure the code you enter matches the code sent to your mobile earlier.").toString();
			FcsDialogHandler.showDialog(ownerActivity, null, message, "OK", null, null, null);
			break;
		case 8:
			message = Html.fromHtml("<b>Incorrect Code!</b>Please ensure the code you enter matches the code sent to your mobile earlier.").toString();
			FcsDialogHandler.showDialog(ownerActivity, null, message, "OK", null, null, null);
			break;
		}
	}

	private void onSuccessfulVerification(){
		// The number is stored before the dialog appears, so the history page opened next can read
		// it.
		UserPreferences.setMsisdn(ownerActivity, msisdn);
		FcsDialogHandler.showDialog(ownerActivity, null, "Congratulations! You have successfully verified your mobile number. Your points will be transferred to your account shortly.", "OK", 
			new DialogButtonListener() {
				@Override
				public void onDialogButtonClick() {
					// The history page opens only when the user presses OK on the success dialog.
					openHistoryPage();
				}
			}, null, null);
	}
	
	private void openHistoryPage(){
		RedemptionHistoryFragment historyFragment = new RedemptionHistoryFragment();
		ViewUtils.launchFragmentKeepingInBackStack(ownerActivity, historyFragment);
	}
}
