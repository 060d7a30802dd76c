/*
 * Binds a list of gifts to grid cells of a RecyclerView. The static showGift fills one cell and is
 * also called by PopularGiftAdapter for the cells in its category rows, so both screens present a
 * gift the same way. Each tap hands the gift to the single listener given.
 */
package com.lanronia.cinta.gift.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanronia.cinta.R;
import com.lanronia.cinta.common.GiftItem;
import com.lanronia.cinta.common.OnGiftSelectListener;
import com.lanronia.cinta.utils.ServerRequestHandler;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Grid cells of the newest gifts: picture, name and price in points. A tap picks the gift.
 */
public class NewGiftAdapter extends RecyclerView.Adapter<NewGiftAdapter.GiftHolder> {
    private final Context context;
    /**
     * The list passed in is kept by reference, so changes to it appear only after the owner
     * notifies the adapter.
     */
    private final ArrayList<GiftItem> gifts;
    private final OnGiftSelectListener listener;

    public NewGiftAdapter(Context context, ArrayList<GiftItem> gifts, OnGiftSelectListener listener) {
        this.context = context;
        this.gifts = gifts;
        this.listener = listener;
    }

    @Override
    public GiftHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new GiftHolder(LayoutInflater.from(context).inflate(R.layout.gift_grid_item, parent, false));
    }

    @Override
    public void onBindViewHolder(GiftHolder holder, int position) {
        showGift(holder.itemView, gifts.get(position), listener);
    }

    @Override
    public int getItemCount() {
        return gifts.size();
    }

    /**
     * Fills one gift cell (layout gift_grid_item) and makes a tap on it pick the gift.
     */
    static void showGift(View cell, final GiftItem gift, final OnGiftSelectListener listener) {
        ((TextView) cell.findViewById(R.id.giftNameTextView)).setText(gift.getDescription());
        ((TextView) cell.findViewById(R.id.giftPointTextView)).setText(gift.getPointsToGet() + " p");
        // Picasso loads asynchronously and shows the loading drawable meanwhile. A new load into a
        // reused ImageView replaces the earlier request, so a recycled cell does not keep the old
        // picture.
        Picasso.get().load(ServerRequestHandler.getPictureLink(gift.getImageToken()))
                .placeholder(R.drawable.loading).into((ImageView) cell.findViewById(R.id.giftImageView));
        // The listener is set on every fill, so a recycled cell picks the gift it now shows.
        cell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onGiftSelect(gift);
            }
        });
    }

    static class GiftHolder extends RecyclerView.ViewHolder {
        GiftHolder(View itemView) {
            super(itemView);
        }
    }
}
