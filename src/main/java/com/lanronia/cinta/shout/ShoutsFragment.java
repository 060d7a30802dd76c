package com.lanronia.cinta.shout;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanronia.cinta.R;
import com.lanronia.cinta.common.AsyncTaskResultHandler;
import com.lanronia.cinta.common.FcsFragment;
import com.lanronia.cinta.common.GetShoutDetailsForAdminTask;
import com.lanronia.cinta.common.GetShoutListTask;
import com.lanronia.cinta.profile.me.adapters.ShoutsRecyclerAdapter;
import com.lanronia.cinta.profile.shout.Shout;
import com.lanronia.cinta.profile.shout.ShoutEditFragment;
import com.lanronia.cinta.utils.DBRequestHandler;
import com.lanronia.cinta.utils.UserPreferences;
import com.lanronia.cinta.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The shout feed: pages of everybody's shouts from the server, newest first, with the admin
 * shouts refreshed after the first page.
 */
public class ShoutsFragment extends FcsFragment implements AsyncTaskResultHandler {

    /**
     * Set while an interstitial ad or the comments page covers the feed, so the next resume keeps
     * the loaded list instead of loading it again.
     */
    public static boolean is_InterstitialAd_showing = false;

    private ShoutsRecyclerAdapter adapter;
    private final List<Shout> loadedShouts = new ArrayList<>();
    private boolean isPageLoading;
    private boolean isLastPage;

    @Override
    public void setFragmentName() {
        activityCallbacks.onFragmentSelected(getString(R.string.nav_shout));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setFragmentName();
        View view = inflater.inflate(R.layout.fragment_shouts, container, false);

        adapter = new ShoutsRecyclerAdapter(ownerActivity, false);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(ownerActivity);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.shoutsRecyclerView);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // The next page is asked for once scrolling brings the last row into view.
                if (dy > 0 && !isPageLoading && !isLastPage
                        && layoutManager.findLastVisibleItemPosition() == adapter.getItemCount() - 1) {
                    loadShouts(UserPreferences.getLastShoutIdFromList(ownerActivity), false);
                }
            }
        });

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
        boolean keepList = is_InterstitialAd_showing && !loadedShouts.isEmpty();
        is_InterstitialAd_showing = false;
        if (keepList) {
            showLoadedShouts();
        } else {
            reloadShouts();
        }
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

    private void reloadShouts() {
        loadedShouts.clear();
        isLastPage = false;
        adapter.clearShouts();
        loadShouts("0", true);
    }

    private void showLoadedShouts() {
        adapter.addShouts(new ArrayList<>(loadedShouts), false);
    }

    private void loadShouts(String lastShoutId, boolean forceRefresh) {
        isPageLoading = true;
        adapter.addLoaderAtBottom();
        new GetShoutListTask(ownerActivity, "", lastShoutId, forceRefresh, 0, 0, this).execute();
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
        if ("0".equals(lastShoutId)) {
            new GetShoutDetailsForAdminTask(ownerActivity, DBRequestHandler.getAdminShoutList(0), this).execute();
        }
    }

    @Override
    public void processResult(Object object, int what) {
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
