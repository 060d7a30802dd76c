/*
 * Shows the gift categories stored in the local database as a vertical list, with the user's point
 * total above it. onCreateView loads the categories and builds the adapter before inflating the
 * layout, and initializeView attaches that adapter to the RecyclerView. onResume and
 * refreshFragmentView both go through updateCategoryPage, which rewrites the point label and
 * reloads the categories. The selection listener is read only when the adapter is built, so
 * setGiftSelectListener has to be called before onCreateView.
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
import com.lanronia.cinta.gift.adapters.CategoryGiftAdapter;
import com.lanronia.cinta.gift.item.GiftCategory;
import com.lanronia.cinta.utils.DBRequestHandler;
import com.lanronia.cinta.utils.UserPreferences;

import java.util.List;

public class CategoryGiftFragment extends FcsFragment {
    private static final String TAG = "CategoryGiftFragment";
    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    /**
     * The adapter holds this same list object, so updateCategoryPage changes its contents in place
     * rather than assigning a new list.
     */
    List<GiftCategory> giftCategories;
    private TextView tvTotalPoint;
    /**
     * This is passed to the adapter only in onCreateView, so setting it after the view exists does
     * not reach the adapter.
     */
    OnGiftSelectListener onGiftSelectListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        giftCategories =  DBRequestHandler.getAllGiftCategory();
        mAdapter = new CategoryGiftAdapter(ownerActivity, giftCategories, onGiftSelectListener);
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
        // Refreshing here lets a point total changed while the page was hidden show up when it
        // returns.
        updateCategoryPage();
    }

    private void initializeView(View view) {
        tvTotalPoint = (TextView) view.findViewById(R.id.textViewTotalPoint);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerViewPopular);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(ownerActivity));
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public void refreshFragmentView(Intent intent) {
        updateCategoryPage();
    }

    private void updateCategoryPage() {
        // The label is the resource text, a space, the stored total and "p", so a total of 250
        // ends in "250p".
        tvTotalPoint.setText(getString(R.string.you_have_point) + " " + UserPreferences.getTotalPoint(ownerActivity) + "p");
        List<GiftCategory> tempCategories = DBRequestHandler.getAllGiftCategory();
        // Only the counts are compared, so a change that keeps the same number of categories
        // leaves the list and adapter as they were.
        if (tempCategories.size() != giftCategories.size()){
            // Clearing and refilling keeps the list reference the adapter already holds.
            giftCategories.clear();
            giftCategories.addAll(tempCategories);
            mAdapter.notifyDataSetChanged();
        }
    }

    public void setGiftSelectListener(OnGiftSelectListener onGiftSelectListener) {
        this.onGiftSelectListener = onGiftSelectListener;
    }
}
