package com.lanronia.cinta.gift.adapters;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The pager of the gift page's tabs, placed in its layout.
 */
public class GiftViewPager extends ViewPager {

    public GiftViewPager(Context context) {
        super(context);
    }

    public GiftViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
