package com.lanronia.cinta.gift.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.lanronia.cinta.R;
import com.lanronia.cinta.common.OnGiftSelectListener;
import com.lanronia.cinta.gift.CategoryGiftFragment;
import com.lanronia.cinta.gift.NewGiftFragment;
import com.lanronia.cinta.gift.PopularGiftFragment;

/**
 * The New, Popular and Category tabs of the gift page. Each tab gets the selection listener before
 * its view is made.
 */
public class GiftPagerAdapter extends FragmentPagerAdapter {
    private static final int[] TITLES = {R.string.gift_tab_new, R.string.gift_tab_popular, R.string.gift_tab_category};
    private final Context context;
    private final OnGiftSelectListener listener;

    public GiftPagerAdapter(Context context, FragmentManager fm, OnGiftSelectListener listener) {
        super(fm);
        this.context = context;
        this.listener = listener;
    }

    @Override
    public Fragment getItem(int position) {
        if (position == 0) {
            NewGiftFragment fragment = new NewGiftFragment();
            fragment.setGiftSelectListener(listener);
            return fragment;
        } else if (position == 1) {
            PopularGiftFragment fragment = new PopularGiftFragment();
            fragment.setGiftSelectListener(listener);
            return fragment;
        }
        CategoryGiftFragment fragment = new CategoryGiftFragment();
        fragment.setGiftSelectListener(listener);
        return fragment;
    }

    /**
     * Every tab is drawn again on notifyDataSetChanged, so tabs made before the catalogue arrived
     * read it from the database.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        return TITLES.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return context.getString(TITLES[position]);
    }
}
