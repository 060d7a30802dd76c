/*
 * Shows the stored gift categories as a vertical list using the popular-gift adapter, with the
 * user's point total above. onCreateView loads the categories and builds the adapter before
 * inflating, and initializeView attaches it to the RecyclerView. onResume and refreshFragmentView
 * both call updateUi, which rewrites the point label and reloads the categories. The listener is
 * handed to the adapter only at creation, so setGiftSelectListener must come before onCreateView.
 */
package com.lanronia.cinta.gift;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanronia.cinta.R;
import com.lanronia.cinta.common.FcsFragment;
import com.lanronia.cinta.common.OnGiftSelectListener;
import com.lanronia.cinta.gift.adapters.PopularGiftAdapter;
import com.lanronia.cinta.gift.item.GiftCategory;
import com.lanronia.cinta.utils.DBRequestHandler;
import com.lanronia.cinta.utils.UserPreferences;

import java.util.List;

public class PopularGiftFragment extends FcsFragment {
    private static final String TAG = "PopularGiftFragment";
    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    /**
     * Shared with the adapter, so updateUi changes its contents in place.
     */
    List<GiftCategory> giftCategories;
    private TextView tvTotalPoint;
    /**
     * Read only when the adapter is built in onCreateView.
     */
    OnGiftSelectListener onGiftSelectListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        giftCategories =  DBRequestHandler.getAllGiftCategory();
        mAdapter = new PopularGiftAdapter(ownerActivity, giftCategories, onGiftSelectListener);
        View view = inflater.inflate(R.layout.fragment_popular_gift, container, false);
        initializeView(view);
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
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerViewPopular);
        tvTotalPoint = (TextView) view.findViewById(R.id.textViewTotalPoint);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(ownerActivity));
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public void refreshFragmentView(Intent intent) {
        // The update runs only while the fragment is attached, since getString in updateUi needs
        // its resources.
        if (isAdded()) updateUi();
    }

    private void updateUi() {
        // The label ends with the stored total and "p", e.g. "250p".
        tvTotalPoint.setText(getString(R.string.you_have_point) + " " + UserPreferences.getTotalPoint(ownerActivity) + "p");
        List<GiftCategory> tempCategories = DBRequestHandler.getAllGiftCategory();
        // Only the counts are compared, so a change keeping the same number of categories is not
        // shown.
        if (tempCategories.size() != giftCategories.size()){
            giftCategories.clear();
            giftCategories.addAll(tempCategories);
            mAdapter.notifyDataSetChanged();
        }
    }

    public void setGiftSelectListener(OnGiftSelectListener listener) {
      this.onGiftSelectListener = listener;
    }
}
