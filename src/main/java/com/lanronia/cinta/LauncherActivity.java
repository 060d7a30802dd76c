/*
 * Entry screen that routes the user straight to another activity and finishes itself. A set
 * passcode wins over a stored token, and with neither the tutorial opens. Its lifecycle callbacks
 * also keep FcsApplication.APP_ACTIVATION_STATUS true while it is started or resumed, and false
 * once it pauses, stops or is destroyed.
 */
package com.lanronia.cinta;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.lanronia.cinta.settings.PassCodeCheckActivity;
import com.lanronia.cinta.signup.LoginActivity;
import com.lanronia.cinta.tutorial.TutorialIndicatorActivity;
import com.lanronia.cinta.utils.UserPreferences;
import com.lanronia.cinta.utils.ViewUtils;

public class LauncherActivity extends Activity {

	private static final String TAG = LauncherActivity.class.getName();

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Order matters: a user with both a passcode and a token still goes to the passcode check
		// first.
		if (UserPreferences.isPasscodeSet(this)) {
			launchPassCodeActivity();
		}  else if (UserPreferences.isTokenSet(this)) {
			launchMainPageActivity();
		} else {
			Log.d(TAG, "user token not found");

			launchTutorialActivity();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		FcsApplication.APP_ACTIVATION_STATUS = true;
	}


	private void closeApp(){
		finish();
	}

	private boolean isDeviceOSMarshmallow(){
		// True on API level 23 (Marshmallow) or higher.
		int deviceVersion = Build.VERSION.SDK_INT;
		Log.d(TAG," device OS version "+deviceVersion);
		return (deviceVersion>=android.os.Build.VERSION_CODES.M);
	}

	private void launchSignupSecondActivity(){
		ViewUtils.startSecondSignUpSecondActivity(this);
	}

	private void launchMainPageActivity() {

		Intent intent = new Intent(this, MainPageActivity.class);
		startActivity(intent);
		// finish removes the launcher from the back stack, so pressing back from the next screen
		// does not return here; each launch method does the same.
		finish();
	}

	private void launchTutorialActivity() {

		Intent intent = new Intent(this, TutorialIndicatorActivity.class);
		startActivity(intent);
		finish();
	}

	private void launchLoginActivity() {

		Intent intent = new Intent(this, LoginActivity.class);
		startActivity(intent);
		finish();
	}

	private void launchPassCodeActivity() {

		Intent intent = new Intent(this, PassCodeCheckActivity.class);
		startActivity(intent);
		finish();
	}

	@Override
	protected void onStart() {
		super.onStart();

		FcsApplication.APP_ACTIVATION_STATUS = true;
	}

	@Override
	protected void onStop() {

		FcsApplication.APP_ACTIVATION_STATUS = false;

		super.onStop();
	}

	@Override
	protected void onPause() {

		// Cleared on pause as well as on stop, so the flag drops as soon as this screen leaves the
		// foreground.
		FcsApplication.APP_ACTIVATION_STATUS = false;

		super.onPause();
	}

	@Override
	protected void onDestroy() {

		FcsApplication.APP_ACTIVATION_STATUS = false;

		super.onDestroy();
	}
}
