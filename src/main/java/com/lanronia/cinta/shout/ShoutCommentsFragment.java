/*
 * Shows a shout followed by its comments in one RecyclerView and lets the user post new comments.
 * Index 0 of the list holds the shout, a blank placeholder until the local database supplies it,
 * and every later entry is a Comment, so the comment count is the list size minus one. Once the
 * view exists, the cached shout is read from the database and GetCommentTask fetches the comments.
 * When that task finishes, getShout reloads the shout from the database, or first fetches it with
 * GetShoutDetailsTask and stores it. An optional commentId argument chooses a comment to scroll
 * to.
 */
package com.lanronia.cinta.shout;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.cylerex.json2.GetCommentResponse;
import com.lanronia.cinta.MainPageActivity;
import com.lanronia.cinta.R;
import com.lanronia.cinta.common.AsyncTaskResultHandler;
import com.lanronia.cinta.common.CustomAsyncTask;
import com.lanronia.cinta.common.FcsFragment;
import com.lanronia.cinta.common.GetShoutDetailsTask;
import com.lanronia.cinta.common.LoggedInUser;
import com.lanronia.cinta.common.ResponseType;
import com.lanronia.cinta.profile.shout.Shout;
import com.lanronia.cinta.utils.AppConstant;
import com.lanronia.cinta.utils.ChatRequestHandler;
import com.lanronia.cinta.utils.DBRequestHandler;
import com.lanronia.cinta.utils.TaskUtils;
import com.lanronia.cinta.utils.User;
import com.lanronia.cinta.utils.UserPreferences;
import com.rockerhieu.emojicon.EmojiconEditText;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShoutCommentsFragment extends FcsFragment implements View.OnClickListener {

	@Override
	public void setPermission() {
		super.setPermission();
		TaskUtils.checkAndApplyPermission(ownerActivity, AppConstant.PERMISSION_CODE_STORAGE);
	}

	/**
	 * The comment id is passed as a string and stored only when non-empty; onCreate parses it with
	 * Long.parseLong, so a non-numeric value throws there.
	 */
	public static FcsFragment newInstance(long shoutId, @Nullable String commentId) {
		Bundle arguments = new Bundle();
		arguments.putLong("ShoutId", shoutId);
		Log.d("ShoutCommentsFragment", "newInstance commentId=" + commentId);
		if (TaskUtils.isNotEmpty(commentId)) {
			arguments.putString("commentId", commentId);
		}

		ShoutCommentsFragment fragment = new ShoutCommentsFragment();
		fragment.setArguments(arguments);

		return fragment;
	}

	RecyclerView recyclerViewComments;
	TextView tvNoCommentText;
	Button btnSend;
	EmojiconEditText etCommentMessage;

	/**
	 * -1 means none was given: a negative shoutId skips the comment fetch, and scrolling only
	 * matches a commentId above 0.
	 */
	long shoutId = -1;
	long commentId = -1;

	/**
	 * This list is shared with the adapter, so every change to it must be followed by
	 * notifyDataSetChanged to show on screen.
	 */
	List<Object> mRecyclerViewItems;
	CommentRecyclerAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();

		if (bundle != null) {
			shoutId = bundle.getLong("ShoutId");
			if (bundle.containsKey("commentId")) {
				commentId = Long.parseLong(bundle.getString("commentId"));
			}
		}
	}


	/**
	 * If the database already holds the details, the shout is reloaded from it; otherwise a Shout
	 * carrying only the id is sent to the server fetch.
	 */
	private void getShout() {
		Shout shout = DBRequestHandler.getShoutDetailById(shoutId);
		if (DBRequestHandler.isShoutDetailExistInDB(shoutId)) {
			updateShoutFromLocalDb();
		} else {
			shout = new Shout();
			shout.setId(shoutId);
			updateShoutFromServer(shout);
		}
	}

	/**
	 * Replaces the placeholder at index 0, so it must run after initializeView has created the
	 * list. The no-comment text is only hidden here, never shown.
	 */
	private void updateShoutFromLocalDb() {
		Shout shout = DBRequestHandler.getShoutDetailById(shoutId);
		if (shout != null) {
			mRecyclerViewItems.set(0, shout);
			adapter.notifyDataSetChanged();
			try {
				if (shout.getCommentCount() > 0) {
					tvNoCommentText.setVisibility( View.GONE );
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void updateShoutFromServer(Shout shout) {
		// Only the single-object processResult is used: the fetched shout is saved first and then
		// reread, so the header always shows the database copy.
		new GetShoutDetailsTask(ownerActivity, 0, new AsyncTaskResultHandler() {
			@Override
			public void deletedShouts(List<String> shoutIds) {

			}

			@Override
			public void updateShoutType(List<String> shoutIds) {

			}

			@Override
			public void processResult(List<?> shouts, String lastShoutId, boolean forceRefresh, int genPref) {

			}

			@Override
			public void processResult(Object resultObject, int position) {
				updateShoutToLocalDb((Shout) resultObject);
				updateShoutFromLocalDb();
			}
		}).execute(shout);
	}


	private void updateShoutToLocalDb(Shout shout) {
		DBRequestHandler.insertOrUpdateShout(shout);
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_shout_comments, container, false);

		initializeView(view);

		return view;
	}


	@Override
	public void onViewCreated(View v, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(v, savedInstanceState);

		// The database read shows any cached shout at once while the comments load from the
		// server.
		updateShoutFromLocalDb();
		getCommentsFromServer();
	}


	private void getCommentsFromServer() {

		log("getCommentsFromServer 1");
		if (shoutId < 0) {
			return;
		}
		log("getCommentsFromServer 2");

		new GetCommentTask(ownerActivity, shoutId, 0).execute();
	}

	@Override
	public void refreshFragmentView(@Nullable Intent intent) {
		super.refreshFragmentView(intent);
	}

	private void initializeView(View view) {
		setPageTitle();
		recyclerViewComments = (RecyclerView) view.findViewById(R.id.recyclerViewComment);
		tvNoCommentText = (TextView) view.findViewById(R.id.tvNoCommentText);
		etCommentMessage = (EmojiconEditText) view.findViewById(R.id.editTextCommentMessage);
		btnSend = (Button) view.findViewById(R.id.btnCommentSend);

		mRecyclerViewItems = new ArrayList<>();
		// The placeholder keeps set(0, ...) in updateShoutFromLocalDb valid before the real shout
		// is loaded.
		mRecyclerViewItems.add(new Shout()); // add the original shout
		adapter = new CommentRecyclerAdapter(ownerActivity, mRecyclerViewItems);  // this is the list of comments
		LinearLayoutManager mLayoutManager = new LinearLayoutManager(ownerActivity);
		mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

		recyclerViewComments.setHasFixedSize(false);
		recyclerViewComments.setLayoutManager(mLayoutManager);
		recyclerViewComments.setAdapter(adapter);

		btnSend.setOnClickListener(this);
	}

	private void setPageTitle() {
		ownerActivity.setTitle( getString( R.string.shout_post ));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnCommentSend) {

			if (TaskUtils.canSendShoutComment(ownerActivity)) {
				submitComment();
			}
		}
	}

	private void updateCommentListView(GetCommentResponse getCommentResponse) {
		// A null array leaves the list unchanged and also skips the stored comment-count update.
		JSONArray jsonArr = getCommentResponse.getCommentlists();

		if (jsonArr == null) {
			return;
		}

		if (jsonArr != null && jsonArr.length() > 0) {
			tvNoCommentText.setVisibility( View.GONE );
		}

		int toScrollPosition = 0;

		// Walks the array from last to first, so the server's [A, B, C] becomes list entries 1=C,
		// 2=B, 3=A; if commentId equals C's id, toScrollPosition is 1.
		for (int i = jsonArr.length() - 1; i >= 0; i--) {
			JSONObject json_obj = null;
			try {
				json_obj = jsonArr.getJSONObject(i);
				long msg_rid = Long.parseLong(json_obj.getString("rid"));
				String msg_resptext = json_obj.getString("resp_text");
				int msg_resptype = json_obj.getInt("resp_type");
				long msg_datecreated = json_obj.getLong("datecreated");

				String nickname = json_obj.getString("nickname");
				String imageToken = json_obj.getString("imagetoken");
				String email = json_obj.getString("qrcode");
				User user = new User(email, nickname, imageToken);
				int likeCount = json_obj.getInt("like_count");
				int hugCount = json_obj.getInt("hug_count");
				boolean isLiked = (json_obj.getInt("isLike") == 1);
				boolean isHugged = (json_obj.getInt("isHug") == 1);
				Comment comment1 = new Comment(msg_rid, user, msg_resptext, msg_datecreated, likeCount, hugCount, isLiked, isHugged);

				mRecyclerViewItems.add(comment1);
				// With no match, toScrollPosition stays 0 and the view scrolls to the shout.
				if (commentId > 0 && comment1.commentId == commentId) {
					// position of the comment just added to the list
					toScrollPosition = mRecyclerViewItems.size() - 1;
				}
				log("toScrollPosition " + toScrollPosition + " , commentId=" + commentId + ", comment1.commentId=" + comment1.commentId);

			} catch (JSONException e) {
				e.printStackTrace();
			}

			// This runs after each entry, so the last pass scrolls to the final value of
			// toScrollPosition.
			adapter.notifyDataSetChanged();
			recyclerViewComments.scrollToPosition(toScrollPosition);

		}


		update_local_db_shout_comment_no();

	}

	private void update_local_db_shout_comment_no() {
		// Subtracting one leaves out the shout at index 0; a shout plus 3 comments stores 3. The
		// reread then refreshes the header.
		DBRequestHandler.updateShoutCommentNo(shoutId, mRecyclerViewItems.size() -1 );
		updateShoutFromLocalDb();
	}

	private void submitComment() {
		// Blank input sends nothing and changes nothing.
		if (TaskUtils.isEmpty(etCommentMessage.getText().toString())) {
			return;
		}

		tvNoCommentText.setVisibility(View.GONE);
		String comment = etCommentMessage.getText().toString();
		// The text is read before the box is cleared and is then sent through the owning activity,
		// which must be a MainPageActivity for the cast to succeed.
		etCommentMessage.setText("");

		((MainPageActivity) ownerActivity).insertCommentLikeHugToServer(ownerActivity,
			shoutId + "", ResponseType.comment, comment);

		User user = UserPreferences.LoggedInUserInfo.getUser(ownerActivity);
		// The email field carries the QR code, matching server comments, where the User's email is
		// taken from the "qrcode" key.
		user.setEmail(LoggedInUser.getInstance().getUserQRCode());

		// The comment appears at once with placeholder id 1, zero counts and the current time,
		// without waiting for the server to confirm it; the list then scrolls to it at the end.
		mRecyclerViewItems.add(new Comment(1, user,
			comment, TaskUtils.getCurrentSystemTime(), 0, 0, false, false));
		adapter.notifyDataSetChanged();
		recyclerViewComments.scrollToPosition( mRecyclerViewItems.size()-1);
		update_local_db_shout_comment_no();
	}

	@Override
	public void onDestroy() {
		ShoutsFragment.is_InterstitialAd_showing = true;
		super.onDestroy();
	}


	/**
	 * Its loading text comes from the fragment's resources, so the task must be created while the
	 * fragment is attached. The request uses the stored token, the shout id and rId, which the
	 * only caller passes as 0.
	 */
	class GetCommentTask extends CustomAsyncTask<String, Void, GetCommentResponse> {

		Context context;
		long shoutId;
		int rId;


		public GetCommentTask(Context context, long shoutId, int rId) {
			super(context, getResources().getString(R.string.loading), true);
			this.context = context;
			this.shoutId = shoutId;
			this.rId = rId;

		}

		@Override
		protected GetCommentResponse doInBackground(String... strings) {
			return ChatRequestHandler.getComment(UserPreferences.getToken(context), shoutId, rId);
		}

		@Override
		protected void onPostExecute(GetCommentResponse getCommentResponse) {
			super.onPostExecute(getCommentResponse);
			Log.d("GetCommentResponse " + getCommentResponse.getResult(), getCommentResponse.getJSON());
			// Only a result of 1 adds comments, but getShout runs either way, so the shout header
			// still loads when the comment request fails.
			if (getCommentResponse.getResult() == 1) {
				updateCommentListView(getCommentResponse);
			}

			getShout();
		}
	}
}
