package com.lanronia.cinta.chat.conversation;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Class to create a depth effect on swiping a viewpager
 */
class DepthPageTransformer implements ViewPager.PageTransformer
{
	private static final float MIN_SCALE = 0.75f;

	@Override
	public void transformPage(View view, float position)
	{
		int pageWidth = view.getWidth();

		// position is the page's offset in page widths: 0 is centred, -1 is one page to the left,
		// 1 is one page to the right.
		if (position < -1)
		{
			// This page is way off-screen to the left.
			view.setAlpha(0);

		}
		else if (position <= 0)
		{ // [-1,0]
			// This page is moving out to the left
			view.setAlpha(1);
			view.setTranslationX(0);
			view.setScaleX(1);
			view.setScaleY(1);

		}
		else if (position <= 1)
		{ // (0,1]
			// Fade the page out.
			view.setAlpha(1 - position);

			// Counteract the default swipe
			view.setTranslationX(pageWidth * -position);

			// Scale the page down (between MIN_SCALE and 1)
			float scaleFactor = MIN_SCALE + (1 - MIN_SCALE) * (1 - Math.abs(position));
			view.setScaleX(scaleFactor);
			view.setScaleY(scaleFactor);

		}
		else
		{ // (1,+Infinity]
			// This page is way off-screen to the right.
			view.setAlpha(0);
		}
	}
}
