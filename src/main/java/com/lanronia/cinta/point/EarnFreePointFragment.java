/*
 * Only inflates its layout and titles the action bar earn_points; it loads no data and handles no
 * input.
 */
package com.lanronia.cinta.point;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanronia.cinta.R;
import com.lanronia.cinta.common.FcsFragment;

/**
 * Tells how free points are earned.
 */
public class EarnFreePointFragment extends FcsFragment {

    public EarnFreePointFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_earn_free_point, container, false);
        setHasOptionsMenu(true);
        ownerActivity.getSupportActionBar().show();
        // The action bar is shown explicitly because this page's title is set on it.
        ownerActivity.getSupportActionBar().setTitle(R.string.earn_points);
        return rootView;
    }
}
