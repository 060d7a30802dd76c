package com.lanronia.cinta.profile.me;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cylerex.json.GetUserProfileResponse;
import com.lanronia.cinta.R;
import com.lanronia.cinta.common.AsyncTaskResultHandler;
import com.lanronia.cinta.common.FcsFragment;
import com.lanronia.cinta.common.GetShoutListTask;
import com.lanronia.cinta.profile.ProfileEditPopUpFragment;
import com.lanronia.cinta.profile.me.adapters.ShoutsRecyclerAdapter;
import com.lanronia.cinta.profile.shout.Shout;
import com.lanronia.cinta.shout.ShoutsFragment;
import com.lanronia.cinta.utils.ServerRequestHandler;
import com.lanronia.cinta.utils.TaskUtils;
import com.lanronia.cinta.utils.UserPreferences;
import com.lanronia.cinta.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The logged-in user's profile as the server last sent it, and the user's own shouts.
 */
public class MeProfileFragment extends FcsFragment implements AsyncTaskResultHandler {

    private ImageView profilePicture;
    private TextView nameTextView, aboutTextView;
    private ShoutsRecyclerAdapter adapter;
    private final List<Shout> loadedShouts = new ArrayList<>();
    private boolean isPageLoading;
    private boolean isLastPage;

    @Override
    public void setFragmentName() {
        activityCallbacks.onFragmentSelected(getString(R.string.nav_me));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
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

        adapter = new ShoutsRecyclerAdapter(ownerActivity, true);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(ownerActivity);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.profileShoutsRecyclerView);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (dy > 0 && !isPageLoading && !isLastPage
                        && layoutManager.findLastVisibleItemPosition() == adapter.getItemCount() - 1) {
                    loadShouts(UserPreferences.getLastShoutIdFromList(ownerActivity), false);
                }
            }
        });
        showProfile();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        ownerActivity.getSupportActionBar().setTitle(R.string.nav_me);
        boolean keepList = ShoutsFragment.is_InterstitialAd_showing && !loadedShouts.isEmpty();
        ShoutsFragment.is_InterstitialAd_showing = false;
        if (keepList) {
            adapter.addShouts(new ArrayList<>(loadedShouts), false);
        } else {
            loadedShouts.clear();
            isLastPage = false;
            adapter.clearShouts();
            // Index 0 of the profile list is the header row.
            adapter.setEmptyHeaderNeeded(true);
            loadShouts("0", true);
        }
    }

    /**
     * "data_changed", among others after the profile is fetched again, shows the stored profile.
     */
    @Override
    public void refreshFragmentView(@Nullable Intent intent) {
        super.refreshFragmentView(intent);
        showProfile();
        if (!loadedShouts.isEmpty()) {
            adapter.addShouts(new ArrayList<>(loadedShouts), false);
        }
    }

    private void showProfile() {
        nameTextView.setText(UserPreferences.LoggedInUserInfo.getName(ownerActivity));
        GetUserProfileResponse profile = UserPreferences.LoggedInUserInfo.getUserProfile(ownerActivity);
        aboutTextView.setText(profile == null ? "" : profile.getAboutme());
        String pictureToken = UserPreferences.LoggedInUserInfo.getProfilePictureToken(ownerActivity);
        if (TaskUtils.isEmpty(pictureToken)) {
            profilePicture.setImageResource(R.drawable.profile_pic_round);
        } else {
            ViewUtils.loadProfilePicUsingPicasso(ownerActivity, ServerRequestHandler.getPictureLink(pictureToken), profilePicture);
        }
    }

    private void loadShouts(String lastShoutId, boolean forceRefresh) {
        isPageLoading = true;
        adapter.addLoaderAtBottom();
        new GetShoutListTask(ownerActivity, UserPreferences.getEmail(ownerActivity), lastShoutId,
                forceRefresh, 0, 0, this).execute();
    }

    @Override
    @SuppressWarnings("unchecked")
    public void processResult(List<?> shouts, String lastShoutId, boolean forceRefresh, int genPref) {
        isPageLoading = false;
        if (shouts.isEmpty()) {
            isLastPage = true;
            if (loadedShouts.isEmpty()) {
                // The loader row stays and, no longer loading, shows "no shout posted".
                adapter.setIsLoading(false);
                adapter.notifyDataSetChanged();
                return;
            }
        }
        adapter.removeLoaderAtBottom();
        loadedShouts.addAll((List<Shout>) shouts);
        adapter.addShouts((List<Shout>) shouts, forceRefresh);
        // addShouts adds the header row with each batch; only the first one needs it.
        adapter.setEmptyHeaderNeeded(false);
    }

    @Override
    public void processResult(Object object, int what) {
    }

    @Override
    public void updateShoutType(List<String> shoutIds) {
    }

    @Override
    public void deletedShouts(List<String> shoutIds) {
    }
}
