/*
 * Shows the logged-in user's stored name, about text and picture as a header above that user's
 * shouts, reusing the list handling of ShoutListFragment. onCreateView binds the header views,
 * wires the edit button to a ProfileEditPopUpFragment pop-up, sets up the shout list and then
 * fills the header from UserPreferences. The adapter's header-row flag is raised before each
 * reload and lowered once a batch has been added. A refresh redraws the header from the stored
 * profile and, when shouts are already loaded, shows them again.
 */
package com.lanronia.cinta.profile.me;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cylerex.json.GetUserProfileResponse;
import com.lanronia.cinta.R;
import com.lanronia.cinta.profile.ProfileEditPopUpFragment;
import com.lanronia.cinta.shout.ShoutListFragment;
import com.lanronia.cinta.utils.ServerRequestHandler;
import com.lanronia.cinta.utils.TaskUtils;
import com.lanronia.cinta.utils.UserPreferences;
import com.lanronia.cinta.utils.ViewUtils;

import java.util.List;

/**
 * The logged-in user's profile as the server last sent it, and the user's own shouts.
 */
public class MeProfileFragment extends ShoutListFragment {

    private ImageView profilePicture;
    private TextView nameTextView, aboutTextView;

    @Override
    public void setFragmentName() {
        activityCallbacks.onFragmentSelected(getString(R.string.nav_me));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The fragment name is reported before the layout is built, on every view creation.
        setFragmentName();
        View view = inflater.inflate(R.layout.fragment_me_profile, container, false);
        profilePicture = (ImageView) view.findViewById(R.id.imageViewProfilePicture);
        nameTextView = (TextView) view.findViewById(R.id.textViewProfileName);
        aboutTextView = (TextView) view.findViewById(R.id.textViewProfileAbout);
        view.findViewById(R.id.buttonEditProfile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewUtils.launchPopUpFragment(ownerActivity, new ProfileEditPopUpFragment());
            }
        });

        setUpShoutList((RecyclerView) view.findViewById(R.id.profileShoutsRecyclerView), true);
        // Runs only after the three header views are bound, since showProfile writes into those
        // fields.
        showProfile();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sets the action bar title each time the fragment returns to the foreground; onCreateView
        // only reports the name to the activity.
        ownerActivity.getSupportActionBar().setTitle(R.string.nav_me);
    }

    /**
     * Index 0 of the profile list is the header row.
     */
    @Override
    protected void reloadShouts() {
        // Raised before super.reloadShouts so that the batch loaded by the reload starts with the
        // header row; onShoutsAdded lowers it again.
        adapter.setEmptyHeaderNeeded(true);
        super.reloadShouts();
    }

    /**
     * "data_changed", among others after the profile is fetched again, shows the stored profile.
     */
    @Override
    public void refreshFragmentView(@Nullable Intent intent) {
        super.refreshFragmentView(intent);
        showProfile();
        // Shouts are shown again only when some are already loaded; an empty list is left as it
        // is.
        if (!loadedShouts.isEmpty()) {
            showLoadedShouts();
        }
    }

    private void showProfile() {
        nameTextView.setText(UserPreferences.LoggedInUserInfo.getName(ownerActivity));
        GetUserProfileResponse profile = UserPreferences.LoggedInUserInfo.getUserProfile(ownerActivity);
        // A profile that has not been stored yet leaves the about text empty instead of failing.
        aboutTextView.setText(profile == null ? "" : profile.getAboutme());
        String pictureToken = UserPreferences.LoggedInUserInfo.getProfilePictureToken(ownerActivity);
        // Without a picture token the bundled round picture is shown; otherwise the token is
        // turned into a link and loaded through Picasso.
        if (TaskUtils.isEmpty(pictureToken)) {
            profilePicture.setImageResource(R.drawable.profile_pic_round);
        } else {
            ViewUtils.loadProfilePicUsingPicasso(ownerActivity, ServerRequestHandler.getPictureLink(pictureToken), profilePicture);
        }
    }

    /**
     * Asked for by the login email, since the QR code may not be loaded yet.
     */
    @Override
    protected String getShoutsEmail() {
        return UserPreferences.getEmail(ownerActivity);
    }

    /**
     * addShouts adds the header row with each batch; only the first one needs it.
     */
    @Override
    protected void onShoutsAdded(String lastShoutId) {
        adapter.setEmptyHeaderNeeded(false);
    }

    @Override
    public void updateShoutType(List<String> shoutIds) {
    }

    @Override
    public void deletedShouts(List<String> shoutIds) {
    }
}
