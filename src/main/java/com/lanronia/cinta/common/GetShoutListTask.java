/*
 * Requests a page of a user's shouts from the server, keyed by the last shout id, fetch type and
 * genPref. On the main thread it parses the returned JSON array into Shout objects with author
 * profiles, reconciling each author's nickname and picture token with the local friend profile
 * table. It also records the id of the final shout in preferences. The handler always receives the
 * list built so far with lastShoutId, forceRefresh and genPref, even when the response failed or
 * parsing threw.
 */
package com.lanronia.cinta.common;

import android.content.Context;
import android.util.Log;

import com.cylerex.json.GetShoutListResponse;
import com.lanronia.cinta.profile.shout.Shout;
import com.lanronia.cinta.utils.DBRequestHandler;
import com.lanronia.cinta.utils.ServerRequestHandler;
import com.lanronia.cinta.utils.TaskUtils;
import com.lanronia.cinta.utils.User;
import com.lanronia.cinta.utils.UserPreferences;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class GetShoutListTask extends CustomAsyncTask<String, Void, GetShoutListResponse> {

	private String TAG = getClass().getName();
	private Context context;
	private String email;
	private String lastShoutId;
	/**
	 * Not used by the task itself; only passed through to the handler.
	 */
	private boolean forceRefresh;
	private int fetchType;
	private final AsyncTaskResultHandler asyncTaskResultHandler;
	private int genPref;

	public GetShoutListTask(Context context,
	                        String userEmail,
	                        String lastShoutId,
	                        boolean forceRefresh,
	                        int fetchType,
	                        int genPref,
	                        AsyncTaskResultHandler asyncTaskResultHandler) {
		super(context);
		this.context = context;
		email = userEmail;
		this.lastShoutId = lastShoutId;
		this.forceRefresh = forceRefresh;
		this.fetchType = fetchType;
		this.asyncTaskResultHandler = asyncTaskResultHandler;
		this.genPref = genPref;
		Log.d(TAG, "shout request email=" + email + ", lastShoutId=" + lastShoutId);
	}

	@Override
	protected GetShoutListResponse doInBackground(String... params) {
		String authToken = UserPreferences.getToken(context);
		return ServerRequestHandler.getUserShoutList(email, lastShoutId, authToken, fetchType, genPref);
	}

	@Override
	protected void onPostExecute(GetShoutListResponse result) {
		// Created before the try so the finally block can deliver it; an error partway through
		// leaves only the shouts parsed before the bad entry.
		List<Shout> shoutList = new ArrayList<Shout>();
		try {

			Log.d(TAG, "shout response.getResult= " + result.getResult());
			// Any result code other than 1 leaves the list empty, and finally still delivers it.
			if (result.getResult() == 1) {

				Log.d(TAG, "shout response " + result.getShoutlist().toString());
				Log.d(TAG, "shout response " + result.getShoutlist().length());

				JSONArray shoutArray = result.getShoutlist();

				for (int i = 0; i < shoutArray.length(); i++) {
					// Null array entries are skipped without producing a shout.
					if (!shoutArray.isNull(i)) {
						long sID = Long.parseLong(shoutArray.getJSONObject(i).getString("sid"));
						String userID = shoutArray.getJSONObject(i).getString("qrC");
						int likeCount = shoutArray.getJSONObject(i).getInt("like");
						int hugCount = shoutArray.getJSONObject(i).getInt("hug");
						int commentCount = shoutArray.getJSONObject(i).getInt("comment");
						String nickName = shoutArray.getJSONObject(i).getString("nn");
						String ppToken = shoutArray.getJSONObject(i).getString("pToken");
						String sTokenForPicture = shoutArray.getJSONObject(i).getString("sToken");
						String shoutText = shoutArray.getJSONObject(i).getString("sDesc");
						int type = shoutArray.getJSONObject(i).getInt("type");

						// This sits inside the null check and after the field reads above, so the
						// id is stored only when the final entry is non-null and its fields
						// parsed.
						if (i == shoutArray.length() - 1) {
							UserPreferences.setLastShoutIdFromList(context, shoutArray.getJSONObject((shoutArray.length() - 1)).getString("sid"));
						}

						Shout shout = new Shout();
						shout.setId(sID);
						shout.setUserId(userID);
						shout.setLikeCount(likeCount);
						shout.setHugCount(hugCount);
						shout.setCommentCount(commentCount);
						shout.setUser_nn(nickName);
						shout.setUser_pp_token(ppToken);
						shout.setIsRowUpdateNeeded(0);
						shout.setShout_type(type);

						shout.setImageURL(TaskUtils.isEmpty(sTokenForPicture) ? "" : ServerRequestHandler.getPictureLink(sTokenForPicture));

						shout.setText(shoutText);

						String timeFormatted = Long.toString(shout.getId());
						// Same derivation as in GetShoutDetailsTask: the last four digits of the
						// id are dropped, so id 12345678901234 gives post time "1234567890".
						timeFormatted = timeFormatted.substring(0, timeFormatted.length() - 4);
						shout.setPostTime(timeFormatted);

						User friend = new User();
						friend.setNickName(shout.getUser_nn());
						friend.setEmail(shout.getUserId());

						if (TaskUtils.isLoggedInUserEmail(friend.getEmail())) {
							friend.setProfilePictureLink(LoggedInUser.getInstance().getProfilePictureLink());
						} else {
							// Prefer the locally stored friend profile, otherwise store this one
							if (DBRequestHandler.isFriendProfileInserted(shout.getUserId())) {
								shout.setUser_nn(DBRequestHandler.getFriendProfileNN(shout.getUserId())); // Get from DB

								// Keeps the User's nickname matching the stored value that just
								// replaced the server's.
								friend.setNickName(shout.getUser_nn());
								shout.setUser_pp_token(DBRequestHandler.getFriendProfilePToken(shout.getUserId())); // Get from DB
							} else {
								// The new row stores the server's nickname and token, a literal
								// "null" string as the fourth value, and the current system time.
								DBRequestHandler.insertFriendProfile(shout.getUserId(), shout.getUser_nn(), shout.getUser_pp_token(), "null", TaskUtils.getCurrentSystemTime());
							}

							friend.setPhotoToken(shout.getUser_pp_token());
							friend.setProfilePictureLink(ServerRequestHandler.getPictureLink(shout.getUser_pp_token()));
						}

						shout.setUserProfile(friend);
						shout.setApprovalStatus(1);

						shout.setIsLiked(false);
						shout.setIsHugged(false);
						shout.setIsRowUpdateNeeded(0); // since the shout details has been updated

						shoutList.add(shout);
					} // end if
				} // end for loop
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs on every path, including a null result whose getResult call throws and is
			// caught above, so the handler is called exactly once per task.
			asyncTaskResultHandler.processResult(shoutList, lastShoutId, forceRefresh, genPref);
		}
	}
}
