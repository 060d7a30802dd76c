/*
 * Fetches the advertiser list from the server on a background thread using the stored auth token.
 * On the main thread, if the response's result code is 1, it parses the response's JSON text into
 * a JSONObject and hands it to the listener; any exception from parsing or the callback is printed
 * and swallowed.
 */
package com.lanronia.cinta.common;

import android.content.Context;

import com.cylerex.json2.AdvertResponse;
import com.lanronia.cinta.utils.ServerRequestHandler;
import com.lanronia.cinta.utils.UserPreferences;

import org.json.JSONObject;

public class GetAdverterListTask extends CustomAsyncTask<String, Void, AdvertResponse> {

	private String TAG = getClass().getName();
	private ResponseListener listener;
	private Context context;

	public GetAdverterListTask(Context context, ResponseListener listener) {
		super(context);
		this.listener = listener;
		this.context = context;
	}

	public GetAdverterListTask(Context context, String loadingMsg) {
		super(context, loadingMsg);
		this.context = context;
	}

	@Override
	protected AdvertResponse doInBackground(String... params) {
		String authToken = UserPreferences.getToken(context);
		return ServerRequestHandler.getAdverterListResponse(authToken);
	}

	@Override
	protected void onPostExecute(AdvertResponse result) {
		try {
			// Only result code 1 reaches the listener; any other code ends the task with no
			// callback at all.
			if (result.getResult() == 1) {
				listener.response(new JSONObject(result.getJSON()));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
