/*
 * Shows another user's name, gender and age, about text and picture. The data comes from the
 * search-row JSON argument when present, or else from GetFriendProfileTask. Both paths go through
 * showProfile, which fills defaults for empty fields. The task also stores what it fetched in the
 * friend-profile table, updating an existing row or inserting a new one. The chat action, shown
 * only when the argument allows it, opens ConversationFragment for the same user.
 */
package com.lanronia.cinta.profile.friends;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cylerex.json.GetFriendUserProfileResponse;
import com.lanronia.cinta.R;
import com.lanronia.cinta.chat.conversation.ConversationFragment;
import com.lanronia.cinta.common.CustomAsyncTask;
import com.lanronia.cinta.common.FcsFragment;
import com.lanronia.cinta.utils.DBRequestHandler;
import com.lanronia.cinta.utils.ServerRequestHandler;
import com.lanronia.cinta.utils.TaskUtils;
import com.lanronia.cinta.utils.UserPreferences;
import com.lanronia.cinta.utils.ViewUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Another user's profile. Arguments: "email" (the user's id), "USER_INFO_JSON" (a search row, if
 * the opener has one) and "showChatIcon" (whether the chat action shows).
 */
public class FriendsProfileFragment extends FcsFragment {

    /**
     * The user's id from the "email" argument; used for the fetch, the cache key, the fallback
     * name and the chat page.
     */
    private String friendUid;
    private boolean showChatIcon;
    private ImageView profilePicture;
    private TextView nameTextView, genderAgeTextView, aboutTextView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Arguments are required here; both keys are read once and kept for the fragment's life.
        friendUid = getArguments().getString("email");
        // getBoolean gives false when the key is missing, so the chat action is hidden by default.
        showChatIcon = getArguments().getBoolean("showChatIcon");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reports the page title to the activity callback and also sets it on the action bar.
        setFragmentName();
        View view = inflater.inflate(R.layout.fragment_friends_profile, container, false);
        profilePicture = (ImageView) view.findViewById(R.id.imageViewFriendPicture);
        nameTextView = (TextView) view.findViewById(R.id.textViewFriendName);
        genderAgeTextView = (TextView) view.findViewById(R.id.textViewFriendGenderAge);
        aboutTextView = (TextView) view.findViewById(R.id.textViewFriendAbout);

        String userInfo = getArguments().getString("USER_INFO_JSON");
        // A non-empty row skips the network fetch entirely.
        if (TaskUtils.isNotEmpty(userInfo)) {
            try {
                JSONObject json = new JSONObject(userInfo);
                // optString gives an empty string for a missing key, so absent fields fall into
                // showProfile's empty-value branches.
                showProfile(json.optString("nn"), json.optString("iToken"), json.optString("sex"),
                        json.optString("age"), json.optString("aboutme"));
            } catch (JSONException e) {
                // On a parse failure the views keep their layout defaults and no fetch is made.
                e.printStackTrace();
            }
        } else {
            new GetFriendProfileTask(ownerActivity).execute();
        }
        return view;
    }

    @Override
    public void setFragmentName() {
        activityCallbacks.onFragmentSelected(getString(R.string.friend_profile_title));
        ownerActivity.getSupportActionBar().setTitle(R.string.friend_profile_title);
    }

    private void showProfile(String nickName, String pictureToken, String sex, String age, String about) {
        // An empty nickname falls back to a name derived from friendUid.
        nameTextView.setText(TaskUtils.isEmpty(nickName) ? TaskUtils.getNameFromEmail(friendUid) : nickName);
        // Only "F", in any case, gives female; every other value, empty included, shows male.
        String gender = getString("F".equalsIgnoreCase(sex) ? R.string.female : R.string.male);
        // Age "25" gives the gender text followed by ", 25"; an empty age shows the gender alone.
        genderAgeTextView.setText(TaskUtils.isEmpty(age) ? gender : gender + ", " + age);
        aboutTextView.setText(about);
        if (TaskUtils.isEmpty(pictureToken)) {
            // No picture token means the bundled round placeholder is shown.
            profilePicture.setImageResource(R.drawable.profile_pic_round);
        } else {
            // The token is turned into a link and loaded with Picasso.
            ViewUtils.loadProfilePicUsingPicasso(ownerActivity, ServerRequestHandler.getPictureLink(pictureToken), profilePicture);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.friend_profile, menu);
        // The menu is always inflated; only the chat item's visibility depends on the argument.
        menu.findItem(R.id.action_chat_friend).setVisible(showChatIcon);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_chat_friend) {
            Bundle args = new Bundle();
            // The conversation page gets the same "email" key this page received.
            args.putString("email", friendUid);
            ConversationFragment conversationFragment = new ConversationFragment();
            conversationFragment.setArguments(args);
            ViewUtils.launchFragmentKeepingInBackStack(ownerActivity, conversationFragment);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Fetches the profile and keeps it in the friend-profile cache, as the conversation page does.
     */
    class GetFriendProfileTask extends CustomAsyncTask<Void, Void, GetFriendUserProfileResponse> {

        Context context;

        GetFriendProfileTask(Context context) {
            super(context, getString(R.string.loading), true);
            this.context = context;
        }

        @Override
        protected GetFriendUserProfileResponse doInBackground(Void... params) {
            return ServerRequestHandler.getFriendUserProfileResponse(UserPreferences.getToken(context), friendUid);
        }

        @Override
        protected void onPostExecute(GetFriendUserProfileResponse response) {
            super.onPostExecute(response);
            // Any result other than 1 is dropped silently and the views keep their defaults.
            if (response.getResult() != 1) {
                return;
            }
            // Chooses update or insert by whether a row for this uid is already stored, and stamps
            // it with the current time.
            if (DBRequestHandler.isFriendProfileInserted(friendUid)) {
                DBRequestHandler.updateFriendProfile(friendUid, response.getNickname(), response.getPhotosection(),
                        response.getJSON(), TaskUtils.getCurrentSystemTime());
            } else {
                DBRequestHandler.insertFriendProfile(friendUid, response.getNickname(), response.getPhotosection(),
                        response.getJSON(), TaskUtils.getCurrentSystemTime());
            }
            // The age is concatenated into a string, so it is never empty here and is always shown
            // after the gender; the photo section serves as the picture token.
            showProfile(response.getNickname(), response.getPhotosection(), response.getGender(),
                    "" + response.getAge(), response.getAboutme());
        }
    }
}
