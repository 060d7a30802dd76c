package com.lanronia.cinta.point.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.lanronia.cinta.R;

import java.util.List;

/**
 * Rows of plain text (the total and the point options), each in the row layout's
 * pointHistoryTextView.
 */
public class PointsAdapter extends ArrayAdapter<String> {

    public PointsAdapter(Context context, int resource, List<String> items) {
        super(context, resource, R.id.pointHistoryTextView, items);
    }
}
