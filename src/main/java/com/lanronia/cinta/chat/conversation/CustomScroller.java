package com.lanronia.cinta.chat.conversation;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * Scroller that swaps ViewPager pages in a fixed duration, whatever duration the pager asks for.
 */
public class CustomScroller extends Scroller {

	private int mDuration;

	public CustomScroller(Context context, Interpolator interpolator, int duration) {
		super(context, interpolator);
		mDuration = duration;
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy, int duration) {
		super.startScroll(startX, startY, dx, dy, mDuration);
	}
}
