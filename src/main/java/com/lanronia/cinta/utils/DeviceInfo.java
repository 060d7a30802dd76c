/*
 * Reports device facts for the app: an identifier, a display model name, the OS version number and
 * name, the default locale, and a fixed app type code. Every method is static and reads Build,
 * Locale or system services at the moment it is called.
 */
package com.lanronia.cinta.utils;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.util.Locale;

public class DeviceInfo {
	private static final String TAG = "DeviceInfo";

	public static String getDeviceId(Context context) {
        // Above API 28 the telephony device id is not available to ordinary apps, so the value
        // from TaskUtils.randomDeviceId is returned instead. On older releases
        // TelephonyManager.getDeviceId needs the phone-state permission.
        if(Build.VERSION.SDK_INT  > 28) {
            String deviceId = TaskUtils.randomDeviceId(context);
            Log.d("DeviceInfo", " getDeviceId " + deviceId);
            return deviceId;
        } else {
            TelephonyManager tpm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return tpm.getDeviceId();
        }

	}
	
	/**
	 * Avoids repeating the maker name when the model already begins with it. For example, maker
	 * "abc" with model "abc 5" gives "Abc 5", while model "Z2" gives "Abc Z2". The prefix check is
	 * case-sensitive.
	 */
	public static String getDeviceModel() {
	    String manufacturer = Build.MANUFACTURER;
	    String model = Build.MODEL;
	    if (model.startsWith(manufacturer)) {
	        return capitalize(model);
	    } else {
	        return capitalize(manufacturer) + " " + model;
	    }
	}

	/**
	 * Upper-cases only the first character and leaves the rest as it is. A null or empty input
	 * gives an empty string.
	 */
	private static String capitalize(String s) {
	    if (s == null || s.length() == 0) {
	        return "";
	    }
	    char first = s.charAt(0);
	    if (Character.isUpperCase(first)) {
	        return s;
	    } else {
	        return Character.toUpperCase(first) + s.substring(1);
	    }
	} 


	public static int getOSVersion(){
	    return Build.VERSION.SDK_INT;
	}
	

	public static String getOSVersionName(){
	    return Build.VERSION.RELEASE;
	}
	
	
	public static String getDeviceLang(){
	    // Locale.toString joins language and country with an underscore, such as en_US, or gives
	    // only the language when no country is set.
	    String language = Locale.getDefault().toString();
		return language;
	}
	
	public static int getAppType(){
		// app type identifier sent for Android clients
		return 2;
	}
}
