package com.lanronia.cinta.utils;

import android.app.Activity;
import android.support.v7.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.lanronia.cinta.R;

/**
 * Tells the user why the server refused a request, from the result code of its answer: in a
 * dialog over an open screen, or as a toast when only the application context is at hand (the
 * services). Safe to call from any thread.
 */
public class ServerWarningResponseHandler {
	private static final String TAG = "ServerWarningResponse";

	public static void handleResult(final Context context, final int result) {
		Log.d(TAG, "handleResult " + result);
		final String message = context.getString(getMessageId(result));
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (context instanceof Activity && !((Activity) context).isFinishing()) {
					new AlertDialog.Builder(context, R.style.DialogStyle)
							.setMessage(message)
							.setPositiveButton(R.string.ok, null)
							.show();
				} else {
					Toast.makeText(context, message, Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	/**
	 * The server's result codes: 3 no valid login, 4 email not registered, 5 wrong password,
	 * 6 nobody found, 9 email already registered, 107 not enough points; -1 no answer at all.
	 */
	private static int getMessageId(int result) {
		switch (result) {
			case -1:
				return R.string.server_warning_no_connection;
			case 3:
				return R.string.server_warning_3;
			case 4:
				return R.string.email_address_not_registered;
			case 5:
				return R.string.server_warning_5;
			case 6:
				return R.string.server_warning_6;
			case 9:
				return R.string.server_warning_9;
			case 107:
				return R.string.server_warning_107;
			default:
				return R.string.server_warning_default;
		}
	}
}
