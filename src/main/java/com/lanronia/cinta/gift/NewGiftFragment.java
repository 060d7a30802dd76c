/*
 * Shows the new gift items stored in the local database in a three-column grid, with the point
 * total above and a placeholder view when there are none. onCreateView loads the items and builds
 * the adapter, then initializeView wires the grid and sets the placeholder state, and
 * setupActionBar sets the title. onResume and refreshFragmentView both call updateUi, which
 * rewrites the point label and reloads the items. The selection listener is read only when the
 * adapter is built, so it must be set before onCreateView.
 */
package com.lanronia.cinta.gift;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanronia.cinta.R;
import com.lanronia.cinta.common.FcsFragment;
import com.lanronia.cinta.common.GiftItem;
import com.lanronia.cinta.common.OnGiftSelectListener;
import com.lanronia.cinta.gift.adapters.NewGiftAdapter;
import com.lanronia.cinta.utils.DBRequestHandler;
import com.lanronia.cinta.utils.UserPreferences;

import java.util.ArrayList;

public class NewGiftFragment extends FcsFragment {
    private static final String TAG = "NewGift Fragment";
    private RecyclerView mRecyclerView;
    NewGiftAdapter mAdapter;
    /**
     * The adapter holds this same list, so updateUi refills it in place.
     */
    ArrayList<GiftItem> gifts;
    private TextView tvTotalPoint;
    /**
     * Passed to the adapter only in onCreateView; setting it later does not reach the adapter.
     */
    OnGiftSelectListener onGiftSelectListener;
    private View noItemView;

    public void setGiftSelectListener(OnGiftSelectListener listener) {
        onGiftSelectListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        gifts = DBRequestHandler.getNewGiftItems();
        mAdapter = new NewGiftAdapter(ownerActivity, gifts, onGiftSelectListener);
        View view = inflater.inflate(R.layout.fragment_new_gift, container, false);
        initializeView(view);
        setupActionBar();
        return view;
    }

    /**
     * this method called when next time this page appears, and important data from database becomes
     * available properly load an page using this method.
     */
    @Override
    public void onResume() {
        super.onResume();
        updateUi();
    }

    private void initializeView(View view) {
        log(gifts.size() + "= Size ");
        tvTotalPoint = (TextView) view.findViewById(R.id.textViewTotalPoint);
        noItemView = view.findViewById(R.id.noItemView);
        // Three columns, so seven gifts fill three rows, the last holding one item.
        GridLayoutManager layoutManager = new GridLayoutManager(ownerActivity, 3);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerViewNewGift);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(mAdapter);
        // Runs after noItemView is looked up, since showNoItemView reads it.
        showNoItemView();
    }

    private void setupActionBar() {
        setHasOptionsMenu(true);
        ownerActivity.getSupportActionBar().setTitle(R.string.gift_page_title);
    }

    public void showNoItemView() {
        if (gifts.size() == 0) {
            noItemView.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE hides the placeholder but keeps its space in the layout.
            noItemView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void refreshFragmentView(Intent intent) {
        // Without an owner activity there is nothing to read the point total from, so the refresh
        // is skipped.
        if (ownerActivity == null) return;
        updateUi();
    }

    private void updateUi() {
        try {
            tvTotalPoint.setText(getString(R.string.you_have_point) + " " + UserPreferences.getTotalPoint(ownerActivity) + "p");
            ArrayList<GiftItem> tempGifts = DBRequestHandler.getNewGiftItems();
            // Only the counts are compared, so the list, adapter and placeholder change only when
            // the number of new gifts changes.
            if (gifts.size() != tempGifts.size()) {
                gifts.clear();
                gifts.addAll(tempGifts);
                Log.d(TAG, "notifyDataSetChanged called");
                mAdapter.notifyDataSetChanged();
                showNoItemView();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
