/*
 * Lists gift categories as rows, each with a name and a LinearLayout of gift cells built by
 * NewGiftAdapter.showGift. getGifts decides a row's gifts and is the one method
 * CategoryGiftAdapter overrides. Here it filters the most-bought gifts down to the row's category.
 */
package com.lanronia.cinta.gift.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanronia.cinta.R;
import com.lanronia.cinta.common.GiftItem;
import com.lanronia.cinta.common.OnGiftSelectListener;
import com.lanronia.cinta.gift.item.GiftCategory;
import com.lanronia.cinta.utils.DBRequestHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * One row per gift category, holding that category's gifts among the most bought ones.
 */
public class PopularGiftAdapter extends RecyclerView.Adapter<PopularGiftAdapter.CategoryHolder> {
    /**
     * Only this many top gifts are considered, so a category with none among them shows just its
     * name.
     */
    private static final int POPULAR_LIMIT = 20;
    protected final Context context;
    private final List<GiftCategory> categories;
    private final OnGiftSelectListener listener;

    public PopularGiftAdapter(Context context, List<GiftCategory> categories, OnGiftSelectListener listener) {
        this.context = context;
        this.categories = categories;
        this.listener = listener;
    }

    /**
     * The gifts shown in a category's row.
     */
    protected List<GiftItem> getGifts(GiftCategory category) {
        List<GiftItem> gifts = new ArrayList<>();
        // The top list is read again for every row bind, and a gift is kept when its category id
        // matches. For example, if 8 of the top 20 are in category 3, that row shows those 8 in
        // the order returned.
        for (GiftItem gift : DBRequestHandler.getPopularGiftItems(POPULAR_LIMIT)) {
            if (gift.getCategoryId() == category.getCategoryId()) {
                gifts.add(gift);
            }
        }
        return gifts;
    }

    @Override
    public CategoryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CategoryHolder(LayoutInflater.from(context).inflate(R.layout.gift_category_row, parent, false));
    }

    @Override
    public void onBindViewHolder(CategoryHolder holder, int position) {
        GiftCategory category = categories.get(position);
        holder.categoryName.setText(category.getCategoryName());
        // Holders are recycled, so the cells of the category shown before must go before new ones
        // are added.
        holder.giftItems.removeAllViews();
        for (GiftItem gift : getGifts(category)) {
            View cell = LayoutInflater.from(context).inflate(R.layout.gift_grid_item, holder.giftItems, false);
            NewGiftAdapter.showGift(cell, gift, listener);
            holder.giftItems.addView(cell);
        }
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    static class CategoryHolder extends RecyclerView.ViewHolder {
        TextView categoryName;
        LinearLayout giftItems;

        CategoryHolder(View itemView) {
            super(itemView);
            categoryName = (TextView) itemView.findViewById(R.id.giftCategoryName);
            giftItems = (LinearLayout) itemView.findViewById(R.id.giftCategoryItems);
        }
    }
}
