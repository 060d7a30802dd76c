/*
 * Asks the server once for an IA ID, sending the device ID and the stored auth token. When the
 * result code is 1, it saves the returned ID to user preferences; any other code leaves the stored
 * value unchanged.
 */
package com.lanronia.cinta.common;

import android.content.Context;

import com.cylerex.json.InstallAppResponse;
import com.lanronia.cinta.utils.ServerRequestHandler;
import com.lanronia.cinta.utils.TaskUtils;
import com.lanronia.cinta.utils.UserPreferences;

/**
 * <p>Retrieves the IA ID for the device if needed. Unlike the
 * {@link InstallAppIdRetrieverTask} this task DOES NOT RETRY on failure.</p>
 *
 */

public class GetIaIdAsyncTask extends CustomAsyncTask<Void, Void, InstallAppResponse> {
	Context context;

	public GetIaIdAsyncTask(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	protected InstallAppResponse doInBackground(Void... params) {
		String deviceId = TaskUtils.getDeviceId(context);
		String authToken = UserPreferences.getToken(context);
		// An empty stored token is replaced by the literal placeholder "noatoken", so the request
		// always carries some token value.
		if (TaskUtils.isEmpty(authToken)) {
			authToken = "noatoken";
		}
		InstallAppResponse installAppResponse = ServerRequestHandler.getIaId(authToken, deviceId);
		return installAppResponse;
	}

	@Override
	protected void onPostExecute(InstallAppResponse result) {
		super.onPostExecute(result);

		if (result.getResult() == 1) {
			UserPreferences.setIaId(context, result.getIaid());
		}
	}

}
