/*
 * Loads full details for the one shout passed as the first execute argument and fills that same
 * Shout object with author, counts, text, picture link and post time. It also builds a User
 * profile for the author. On the main thread, the updated shout goes to the result handler
 * together with the stored list position. Cancellation, an invalid response or a result code other
 * than 1 return null and skip the callback.
 */
package com.lanronia.cinta.common;

import android.content.Context;
import android.util.Log;

import com.cylerex.json.GetShoutDetailsResponse;
import com.lanronia.cinta.profile.shout.Shout;
import com.lanronia.cinta.utils.ServerRequestHandler;
import com.lanronia.cinta.utils.TaskUtils;
import com.lanronia.cinta.utils.User;
import com.lanronia.cinta.utils.UserPreferences;

public class GetShoutDetailsTask extends CustomAsyncTask<Shout, Void, Shout> {

	Context context;
	/**
	 * The caller's index, passed back unchanged so the handler can place the result.
	 */
	int position;

	private static final String TAG = "GetShoutDetailsTask";
	private final AsyncTaskResultHandler asyncTaskResultHandler;

	public GetShoutDetailsTask(Context context, int position, AsyncTaskResultHandler asyncTaskResultHandler) {
		super(context, false); // not dismissable
		this.context = context;
		this.position = position;
		this.asyncTaskResultHandler = asyncTaskResultHandler;
	}

	@Override
	protected Shout doInBackground(Shout... shouts) {

		GetShoutDetailsResponse response;
		// Only the first argument is used; any further shouts passed to execute are ignored.
		Shout shout = shouts[0];

		Log.d(TAG, "doInBackground isCancelled()" + isCancelled());
		if (isCancelled()) {
			Log.d(TAG, "doInBackground return null isCancelled()" + isCancelled());
			return null;
		}

		Log.d(TAG, "GetShoutDetailResponse loading for " + shout.getId());

		String shoutIdToRequest = Long.toString(shout.getId());

		response = ServerRequestHandler.getShoutDetails(shoutIdToRequest, UserPreferences.getToken(context));
		if (!TaskUtils.isValidShoutDetailsResponse(response)) {
			return null;
		}

		viewLog(response);

		Log.d("debugShout", Long.toString(shout.getId()));
		Log.d("debugShout", response.getJSON());

		if (response.getResult() == 1) {
			shout.setUserId(response.getQrC());
			shout.setLikeCount(response.getLike());
			shout.setHugCount(response.getHug());
			shout.setCommentCount(response.getComment());
			shout.setUser_nn(response.getNn());
			shout.setUser_pp_token(response.getPhotosection());
			shout.setIsRowUpdateNeeded(0);

			String photoToken = response.getsToken();
			// An empty photo token yields an empty image URL rather than a link built from an
			// empty token.
			shout.setImageURL(TaskUtils.isEmpty(photoToken) ? "" : ServerRequestHandler.getPictureLink(photoToken));

			shout.setText(response.getShouttext());
			String timeFormatted = Long.toString(shout.getId());
			// Post time is the shout id's decimal form with its last four digits dropped; for
			// example, id 12345678901234 gives "1234567890".
			timeFormatted = timeFormatted.substring(0, timeFormatted.length() - 4);
			shout.setPostTime(timeFormatted);

			User friend = new User();
			friend.setNickName(shout.getUser_nn());
			friend.setEmail(shout.getUserId());

			// For the logged-in user's own shout, the picture link comes from the locally stored
			// profile token rather than the server's, and no photo token is set on the User.
			if (TaskUtils.isLoggedInUserEmail(friend.getEmail())) {
				friend.setProfilePictureLink(LoggedInUser.getInstance().getProfilePictureLink());
			} else {
				friend.setPhotoToken(shout.getUser_pp_token());
				friend.setProfilePictureLink(ServerRequestHandler.getPictureLink(shout.getUser_pp_token()));
			}

			shout.setUserProfile(friend);
			shout.setApprovalStatus(1);

			shout.setIsLiked(false);
			shout.setIsHugged(false);
			shout.setIsRowUpdateNeeded(0); // since it has been updated

			return shout;
		} else {
			return null;
		}

	}

	private void viewLog(GetShoutDetailsResponse result) {
	}

	@Override
	protected void onPostExecute(Shout shout) {

		if (shout != null) {
			asyncTaskResultHandler.processResult(shout, position);
		}

	}

}
