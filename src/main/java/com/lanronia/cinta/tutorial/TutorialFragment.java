/*
 * Shows one tutorial image as a full-screen pager page. newInstance writes the drawable id and
 * position straight into fields rather than into arguments, and onCreateView wraps an ImageView
 * for that id in a RelativeLayout. The drawable id also goes into the saved-state bundle, so a
 * fragment the system recreates with the default constructor can still show the right image.
 */
package com.lanronia.cinta.tutorial;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lanronia.cinta.signup.LoginActivity;

public final class TutorialFragment extends Fragment {
	/**
	 * Bundle key under which mContent is saved and then read back in onCreate.
	 */
	private static final String KEY_CONTENT = "TestFragment:Content";
	private int mPosition = -1;

	public static TutorialFragment newInstance(int content, int position) {
		TutorialFragment fragment = new TutorialFragment();

		fragment.mContent	= content;
		fragment.mPosition	= position;
		return fragment;
	}

	/**
	 * Drawable resource id to display; it stays -1 unless newInstance sets it or saved state
	 * restores it.
	 */
	private int mContent = -1;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// mContent is replaced only when the bundle has the key, so a fresh instance keeps the
		// value newInstance gave it.
		if ((savedInstanceState != null)
				&& savedInstanceState.containsKey(KEY_CONTENT)) {
			mContent = savedInstanceState.getInt(KEY_CONTENT);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		ImageView im = new ImageView(getActivity());
		im.setImageResource(mContent);
		im.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		// FIT_XY stretches the image to fill both width and height, ignoring its aspect ratio.
		im.setScaleType(ImageView.ScaleType.FIT_XY);

		RelativeLayout layout = new RelativeLayout(getActivity());
		layout.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		layout.setGravity(Gravity.FILL);
		layout.addView(im);
		return layout;
	}

	private void openLoginPage() {
		startActivity(new Intent(getActivity(), LoginActivity.class));
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only the drawable id is saved; mPosition is not written to the bundle.
		outState.putInt(KEY_CONTENT, mContent);
	}
}
