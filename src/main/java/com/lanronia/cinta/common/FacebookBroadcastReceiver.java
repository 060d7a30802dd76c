/*
 * Facebook SDK broadcast receiver that only logs, by call id, whether an app call described as a
 * photo upload succeeded or failed; the action and extras are not read.
 */
package com.lanronia.cinta.common;

import android.os.Bundle;
import android.util.Log;

public class FacebookBroadcastReceiver  extends com.facebook.FacebookBroadcastReceiver {
	private final String TAG = "FacebookReceiver";

	@Override
	protected void onSuccessfulAppCall(String appCallId, String action, Bundle extras) {
		String log_message = String.format("Photo uploaded by call " + appCallId + " succeeded.");
		Log.d(TAG, log_message);
	}

	@Override
	protected void onFailedAppCall(String appCallId, String action, Bundle extras) {
		String log_message = String.format("Photo uploaded by call " + appCallId + " failed.");
		Log.d(TAG, log_message);
	}
}
