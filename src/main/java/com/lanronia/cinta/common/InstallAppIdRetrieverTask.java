/*
 * Requests the IA ID using the device ID and the stored auth token, falling back to the "noatoken"
 * placeholder when the token is empty. When the result code is 1, it stores the ID. On a null
 * result or any other code, it starts a fresh task with term raised by one.
 */
package com.lanronia.cinta.common;

import android.content.Context;

import com.cylerex.json.InstallAppResponse;
import com.lanronia.cinta.utils.ServerRequestHandler;
import com.lanronia.cinta.utils.TaskUtils;
import com.lanronia.cinta.utils.UserPreferences;

public class InstallAppIdRetrieverTask extends
		CustomAsyncTask<Void, Void, InstallAppResponse> {
	private Context context;
	private int term;

	public InstallAppIdRetrieverTask(Context context, int term) {
		super(context);
		this.context = context;
		this.term = term;
	}

	@Override
	protected InstallAppResponse doInBackground(Void... params) {
		String deviceId = TaskUtils.getDeviceId(context);
		String authToken = UserPreferences.getToken(context);
		if(TaskUtils.isEmpty(authToken)) {
			authToken = "noatoken";
		}
		InstallAppResponse installAppResponse = ServerRequestHandler.getIaId(authToken, deviceId);
		return installAppResponse;
	}

	@Override
	protected void onPostExecute(InstallAppResponse result) {
		// A null result is handled before super.onPostExecute, which runs only for non-null
		// results.
		if(result == null) {
			checkAndReloadTask();
		} else {
			super.onPostExecute(result);

			if (result.getResult() == 1) {
				UserPreferences.setIaId(context, result.getIaid());
			} else {
				checkAndReloadTask();
			}
		}
	}

	private void checkAndReloadTask() {
		// Retries stop at term 3 or when no network is available. Starting from term 0, tasks run
		// with terms 0, 1, 2 and 3, which is at most four requests, because the term-3 task does
		// not retry.
		if((term<3)&&TaskUtils.isNetworkAvailable(context)) {
			new InstallAppIdRetrieverTask(context, term+1).execute();
		}
	}

}
