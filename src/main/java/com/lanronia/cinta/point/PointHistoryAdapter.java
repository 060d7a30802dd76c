/*
 * Renders each Point as a single text row that states its earned amount and earned date, for the
 * redemption history list. The constructor leaves the adapter empty, so rows appear only after
 * items are added.
 */
package com.lanronia.cinta.point;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lanronia.cinta.R;
import com.lanronia.cinta.common.Point;

public class PointHistoryAdapter extends ArrayAdapter<Point>{

	public PointHistoryAdapter(Context context, int resource) {
		super(context, resource);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Each call inflates a new row; the convertView passed in is replaced rather than reused.
		convertView = LayoutInflater.from(getContext()).inflate(R.layout.point_history_list_row, null);
		TextView pointHistoryTextView = (TextView) (convertView.findViewById(R.id.pointHistoryTextView));
		// An amount of 50 reads "50 points has been redeemed successfully on " followed by the
		// earned date.
		pointHistoryTextView.setText(getItem(position).getEarnedAmount() + " points has been redeemed successfully on " + getItem(position).getEarnedDate());
		return convertView;
	}

}
