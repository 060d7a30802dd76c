/*
 * Keeps PopularGiftAdapter's row layout and binding and changes only which gifts a row gets. Each
 * row gets all gifts DBRequestHandler returns for the category's id, rather than only those among
 * the most bought.
 */
package com.lanronia.cinta.gift.adapters;

import android.content.Context;

import com.lanronia.cinta.common.GiftItem;
import com.lanronia.cinta.common.OnGiftSelectListener;
import com.lanronia.cinta.gift.item.GiftCategory;
import com.lanronia.cinta.utils.DBRequestHandler;

import java.util.List;

/**
 * One row per gift category, holding all of that category's gifts.
 */
public class CategoryGiftAdapter extends PopularGiftAdapter {

    public CategoryGiftAdapter(Context context, List<GiftCategory> categories, OnGiftSelectListener listener) {
        super(context, categories, listener);
    }

    @Override
    protected List<GiftItem> getGifts(GiftCategory category) {
        return DBRequestHandler.getGiftItems(category.getCategoryId());
    }
}
