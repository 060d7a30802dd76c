package com.lanronia.cinta.shout;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.lanronia.cinta.common.AsyncTaskResultHandler;
import com.lanronia.cinta.common.FcsFragment;
import com.lanronia.cinta.common.GetShoutListTask;
import com.lanronia.cinta.profile.me.adapters.ShoutsRecyclerAdapter;
import com.lanronia.cinta.profile.shout.Shout;
import com.lanronia.cinta.utils.UserPreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of shouts from the server, newest first and ten at a time: the next page is asked for
 * once scrolling brings the last row into view. The shout feed and the user's own profile.
 */
public abstract class ShoutListFragment extends FcsFragment implements AsyncTaskResultHandler {

    protected ShoutsRecyclerAdapter adapter;
    protected final List<Shout> loadedShouts = new ArrayList<>();
    private boolean isPageLoading;
    private boolean isLastPage;

    /**
     * Whose shouts the page lists: an email, or "" for everybody's.
     */
    protected abstract String getShoutsEmail();

    protected void setUpShoutList(RecyclerView recyclerView, boolean isInProfilePage) {
        adapter = new ShoutsRecyclerAdapter(ownerActivity, isInProfilePage);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(ownerActivity);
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
    }

    /**
     * A resume keeps the loaded list while an interstitial ad or the comments page covered it,
     * and loads the first page again otherwise.
     */
    @Override
    public void onResume() {
        super.onResume();
        boolean keepList = ShoutsFragment.is_InterstitialAd_showing && !loadedShouts.isEmpty();
        ShoutsFragment.is_InterstitialAd_showing = false;
        if (keepList) {
            showLoadedShouts();
        } else {
            reloadShouts();
        }
    }

    protected void reloadShouts() {
        loadedShouts.clear();
        isLastPage = false;
        adapter.clearShouts();
        loadShouts("0", true);
    }

    protected void showLoadedShouts() {
        adapter.addShouts(new ArrayList<>(loadedShouts), false);
    }

    private void loadShouts(String lastShoutId, boolean forceRefresh) {
        isPageLoading = true;
        adapter.addLoaderAtBottom();
        new GetShoutListTask(ownerActivity, getShoutsEmail(), lastShoutId, forceRefresh, 0, 0, this).execute();
    }

    /**
     * Called after a page of shouts was added; lastShoutId is "0" for the first page.
     */
    protected abstract void onShoutsAdded(String lastShoutId);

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
        onShoutsAdded(lastShoutId);
    }

    @Override
    public void processResult(Object object, int what) {
    }
}
