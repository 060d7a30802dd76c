package com.lanronia.cinta.shout;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanronia.cinta.R;
import com.lanronia.cinta.common.GetShoutDetailsForAdminTask;
import com.lanronia.cinta.profile.shout.ShoutEditFragment;
import com.lanronia.cinta.utils.DBRequestHandler;
import com.lanronia.cinta.utils.ViewUtils;

import java.util.List;

/**
 * The shout feed: pages of everybody's shouts from the server, newest first, with the admin
 * shouts refreshed after the first page.
 */
public class ShoutsFragment extends ShoutListFragment {

    /**
     * Set while an interstitial ad or the comments page covers the feed, so the next resume keeps
     * the loaded list instead of loading it again.
     */
    public static boolean is_InterstitialAd_showing = false;

    @Override
    public void setFragmentName() {
        activityCallbacks.onFragmentSelected(getString(R.string.nav_shout));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setFragmentName();
        View view = inflater.inflate(R.layout.fragment_shouts, container, false);

        setUpShoutList((RecyclerView) view.findViewById(R.id.shoutsRecyclerView), false);

        view.findViewById(R.id.fabPostShout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewUtils.launchFragmentKeepingInBackStack(ownerActivity, new ShoutEditFragment());
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        ownerActivity.getSupportActionBar().setTitle(R.string.nav_shout);
    }

    /**
     * "data_changed" shows the loaded shouts again from the local DB, where pushes and the
     * comments page keep their counts.
     */
    @Override
    public void refreshFragmentView(@Nullable Intent intent) {
        super.refreshFragmentView(intent);
        showLoadedShouts();
    }

    @Override
    protected String getShoutsEmail() {
        return "";
    }

    @Override
    protected void onShoutsAdded(String lastShoutId) {
        if ("0".equals(lastShoutId)) {
            new GetShoutDetailsForAdminTask(ownerActivity, DBRequestHandler.getAdminShoutList(0), this).execute();
        }
    }

    @Override
    public void updateShoutType(List<String> shoutIds) {
        if (!shoutIds.isEmpty()) {
            showLoadedShouts();
        }
    }

    @Override
    public void deletedShouts(List<String> shoutIds) {
        for (int i = loadedShouts.size() - 1; i >= 0; i--) {
            if (shoutIds.contains(Long.toString(loadedShouts.get(i).getId()))) {
                loadedShouts.remove(i);
            }
        }
        adapter.clearShouts();
        showLoadedShouts();
    }
}
