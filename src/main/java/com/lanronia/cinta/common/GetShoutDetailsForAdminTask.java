/*
 * Requests server details for at most the first three shouts in the given list on a background
 * thread. It copies comment, like and hug counts onto each Shout and collects the ids of deleted
 * (status 2) and type-0 shouts, writing every non-deleted shout to local storage. Back on the main
 * thread, the type-0 shouts are reloaded, set to type 0 and saved, then the deleted ids are
 * removed from storage; each step reports its id list to the result handler.
 */
package com.lanronia.cinta.common;

import android.content.Context;

import com.cylerex.json.GetShoutDetailsResponse;
import com.lanronia.cinta.profile.shout.Shout;
import com.lanronia.cinta.utils.DBRequestHandler;
import com.lanronia.cinta.utils.ServerRequestHandler;
import com.lanronia.cinta.utils.TaskUtils;
import com.lanronia.cinta.utils.UserPreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>Retrieves details for up to the first three shouts from the server and syncs them with the local storage.</p>
 */
public class GetShoutDetailsForAdminTask extends CustomAsyncTask<Void, Void, Void> {

	Context context;
	List<Shout> shouts;

	private final AsyncTaskResultHandler asyncTaskResultHandler;

	/**
	 * Filled only in doInBackground and read only in onPostExecute, so they depend on the task's
	 * background-then-main-thread ordering.
	 */
	List<String> deletedIds;
	List<String> updateTypeIds;

	public GetShoutDetailsForAdminTask(Context context, List<Shout> shouts, AsyncTaskResultHandler asyncTaskResultHandler) {
		super(context, false);
		this.context = context;
		this.asyncTaskResultHandler = asyncTaskResultHandler;
		this.shouts = shouts;
		deletedIds = new ArrayList<String>();
		updateTypeIds = new ArrayList<String>();
	}

	@Override
	protected Void doInBackground(Void... param) {
		int i = 0;
		// The i < 3 bound caps network calls at three; for example, a list of five shouts requests
		// only indices 0, 1 and 2.
		while (i < shouts.size() && i < 3) {
			Shout s = shouts.get(i);

			// Cancellation is checked per shout: once cancelled, the remaining iterations still
			// run but make no requests.
			if (!isCancelled()) {
				String id = Long.toString(s.getId());
				GetShoutDetailsResponse response = ServerRequestHandler.getShoutDetails(id, UserPreferences.getToken(context));
				if (TaskUtils.isValidShoutDetailsResponse(response) && response.getResult() == 1) {
					s.setCommentCount(response.getComment());
					s.setLikeCount(response.getLike());
					s.setHugCount(response.getHug());
					// Status 2 takes priority, so a deleted shout is never stored, even if its
					// type is 0.
					if (response.getStatus() == 2) {
						deletedIds.add(id);
					} else if (response.getType() == 0) {
						updateTypeIds.add(id);
						DBRequestHandler.insertOrUpdateShout(s);
					} else {
						DBRequestHandler.insertOrUpdateShout(s);
					}
				}
			}
			i++;
		}// end while
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		if (updateTypeIds != null) {
			updateShoutType(updateTypeIds);
		}
		if (deletedIds != null) {
			deletedShouts(deletedIds);
		}
	}

	/**
	 * The handler is called only when at least one id was removed; an empty list produces no
	 * callback.
	 */
	private void deletedShouts(List<String> deletedIds) {
		if (deletedIds != null && deletedIds.size() > 0) {
			for (String sid : deletedIds) {
				DBRequestHandler.deleteShoutBy(Long.parseLong(sid));
			}
			asyncTaskResultHandler.deletedShouts(deletedIds);
		}
	}

	/**
	 * Unlike deletedShouts, this always calls the handler, even with an empty list. Ids whose
	 * shout is missing from storage are skipped but still reported.
	 */
	private void updateShoutType(List<String> updateTypeIds) {
		for (String id : updateTypeIds) {
			Shout shout = DBRequestHandler.getShoutDetailById(Long.parseLong(id));
			if (shout == null) {
				continue;
			}

			shout.setShout_type(0);
			DBRequestHandler.insertOrUpdateShout(shout);
		}
		asyncTaskResultHandler.updateShoutType(updateTypeIds);
	}

}
