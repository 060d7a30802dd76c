/*
 * Reports a sync update to the server and logs the returned result code together with the
 * SyncRequestDetail. The request carries the app version string without its "Version: " prefix,
 * the OS version name, the IA ID, the auth token (or "noatoken"), the nickname and the detail. A
 * stored IA ID of 0 makes the task cancel itself without contacting the server.
 */
package com.lanronia.cinta.common;

import android.content.Context;
import android.util.Log;

import com.cylerex.json.LastSyncUpdateResponse;
import com.cylerex.model.SyncRequestDetail;
import com.lanronia.cinta.R;
import com.lanronia.cinta.utils.DeviceInfo;
import com.lanronia.cinta.utils.ServerRequestHandler;
import com.lanronia.cinta.utils.TaskUtils;
import com.lanronia.cinta.utils.UserPreferences;

public class LastSyncUpdateAsyncTask extends CustomAsyncTask<Void, Void, LastSyncUpdateResponse> {

	Context context;
	SyncRequestDetail syncRequestDetail;

	public LastSyncUpdateAsyncTask(Context context, SyncRequestDetail syncRequestDetail) {
		super(context);
		this.context = context;
		this.syncRequestDetail = syncRequestDetail;
	}

	@Override
	protected LastSyncUpdateResponse doInBackground(Void... params) {
		String applVersionId = context.getString(R.string.app_version).replace("Version: ", "");
		String devOsVersion = DeviceInfo.getOSVersionName();
		int iaid = UserPreferences.getIaId(context);
		String authToken = UserPreferences.getToken(context);
		String userNickName = UserPreferences.getLoggedInUserNickName(context);
		if (TaskUtils.isEmpty(authToken)) {
			authToken = "noatoken";
		}
		// Checked after all preferences are read but before the server call, so an IA ID of 0
		// never reaches lastSyncUpdate.
		if (iaid == 0) {
			this.cancel(true);
			return null;
		}
		return ServerRequestHandler.lastSyncUpdate(authToken, userNickName, iaid, applVersionId, devOsVersion, syncRequestDetail);
	}

	@Override
	protected void onPostExecute(LastSyncUpdateResponse result) {
		super.onPostExecute(result);
		Log.d("lastSync", "result code: " + result.getResult() + " Details: " + syncRequestDetail);
	}
}
