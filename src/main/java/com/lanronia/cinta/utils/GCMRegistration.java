/*
 * Checks that Google Play Services is usable and supplies a GCM registration id. A single shared
 * instance is created lazily by getInstance. registerGCM reads the id cached in UserPreferences
 * and hands it to the caller's handler at once when one is present; otherwise it starts a
 * background task. isPlayServiceAvailable is static and needs no instance.
 */
package com.lanronia.cinta.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

public class GCMRegistration {
	private static final String TAG = "Robin";
	
	private String gcmRegistrationId;
	private Intent gcmRegistered = new Intent("gcmRegistered");
	private static GCMRegistration gcmRegistration;
	/**
	 * Request code passed to the error dialog, which comes back to the activity when the dialog's
	 * resolution activity returns.
	 */
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
		  
	/**
	 * Creates the instance on the first call and returns the same one afterwards.
	 */
	public static GCMRegistration getInstance () {
		
		if(gcmRegistration == null){
			gcmRegistration = new GCMRegistration();
		}
		return gcmRegistration;
	}
	
	/**
	 * Check the device to make sure it has Google Play Services. If it
	 * doesn't, show the error dialog when the error is recoverable, otherwise
	 * finish the activity.
	 */
	static public boolean isPlayServiceAvailable(final Activity activity) throws Exception
	{ 
	    // Returns true only on SUCCESS. For a recoverable error it shows a dialog and returns
	    // false; for any other error it finishes the activity and returns false.
	    int play_service_available = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
	    if (play_service_available == ConnectionResult.SUCCESS) 
	    {
	        return true;
	    } else {
	        if (GooglePlayServicesUtil.isUserRecoverableError(play_service_available)) {
	            alertUserAboutPlayService(activity, play_service_available);
	        } else {
	        	activity.finish();
	        }
	        return false;
	    }
	}
	
	static private void alertUserAboutPlayService(final Activity activity, final int resultCode) {
		// The dialog is posted to the UI thread, so the check can be called from any thread. Any
		// exception raised while showing it is ignored.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try{
	        		GooglePlayServicesUtil.getErrorDialog(resultCode, activity,
                            PLAY_SERVICES_RESOLUTION_REQUEST).show();
				} catch(Exception e){}
			}
		});
	}
	
	public interface GcmIdReceivedHandler {
		public void gcmIdReceived(String str);
	}
	
	/**
	 * When a cached id exists, the handler is called synchronously on the caller's thread before
	 * this method returns.
	 */
	public void registerGCM(Context context, GcmIdReceivedHandler handler){
		gcmRegistrationId = getRegistrationId(context);
		if (TextUtils.isEmpty(gcmRegistrationId)) {
			registerInBackground(context);
		} else {
			handler.gcmIdReceived(gcmRegistrationId);
		}
	}
	
	/**
	 * Turns whatever TaskUtils.isEmpty treats as empty into "", so the TextUtils.isEmpty check in
	 * registerGCM catches both null and blank values.
	 */
	private String getRegistrationId(Context context) {
		String registrationId = UserPreferences.getGcmRegistrationId(context);
		if (TaskUtils.isEmpty(registrationId)) {
			// No Registration Id found.
			return "";
		}
		
		return registrationId;
	}

	private class registerInBackgroundAsync extends AsyncTask<Void, Void, String>{

		private Context context;
		
		public registerInBackgroundAsync(Context context) {
			this.context = context;
		}
		
		@Override
		protected String doInBackground(Void... params) {
			return "";
		}
		
		@Override
		protected void onPostExecute(String packageName) {
			super.onPostExecute(packageName);
		}
	}
	
	private void registerInBackground(Context context) {
		new registerInBackgroundAsync(context).execute();
	}
	
	private static int getAppVersion(Context context) {
	  try {
	    PackageInfo packageInfo = context.getPackageManager()
	        .getPackageInfo(context.getPackageName(), 0);
	    return packageInfo.versionCode;
	  } catch (PackageManager.NameNotFoundException e) {
	    throw new RuntimeException("Could not get package name: " + e);
	  }
	}

}
