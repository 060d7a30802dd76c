/*
 * Feeds the tutorial pager one TutorialFragment per drawable in ICONS, using the page index to
 * pick the image; the count starts at the array length.
 */
package com.lanronia.cinta.tutorial;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.lanronia.cinta.R;

class TutorialFragmentAdapter extends FragmentPagerAdapter {
	protected static final int[] ICONS = new int[] {
			R.drawable.tutorial_1,
			R.drawable.tutorial_2, R.drawable.tutorial_3, R.drawable.tutorial_4
	};

	private int mCount = ICONS.length;

	public TutorialFragmentAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		return TutorialFragment.newInstance(ICONS[position], position);
	}

	@Override
	public int getCount() {
		return mCount;
	}

	public void setCount(int count) {
		// Counts outside 1..10 are ignored and leave the current count unchanged; an accepted
		// count tells the pager to refresh.
		if (count > 0 && count <= 10) {
			mCount = count;
			notifyDataSetChanged();
		}
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return "";
	}

}
