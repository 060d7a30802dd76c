/*
 * Supplies list rows for a list of strings, each row being one TextView showing its string.
 * getView reuses recycled rows through a holder stored in the view tag, and the item id is simply
 * the position. Tapping a row's text only logs it, and the touch listener leaves events
 * unconsumed.
 */
package com.lanronia.cinta.signup;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanronia.cinta.R;

import java.util.List;

public class SignUpSecondAdapter extends BaseAdapter{
    Activity mActivity;
    List<String> mItemList;
    LayoutInflater inflater;
    /**
     * Set to the position of the most recent getView call.
     */
    int pos;

    public SignUpSecondAdapter(Activity mActivity, List<String> items) {
        this.mActivity = mActivity;
        this.mItemList = items;
        this.inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return mItemList.size();
    }

    @Override
    public Object getItem(int position) {
        return mItemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Item item;
        pos = position;
        inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Null means there is no recycled row; the row is inflated against the parent for layout
        // params but not attached, since the list attaches it.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.spinner_item, parent, false);
            item = new Item();
            item.item = (TextView) convertView.findViewById(R.id.textViewItem);
            convertView.setTag(item);
        } else {
            // A recycled row carries the Item holder set when it was first built, so its TextView
            // is not looked up again.
            item = (Item) convertView.getTag();
        }
        item.item.setText(mItemList.get(position));
        // Listeners are replaced on each bind, so a recycled row logs the position it was most
        // recently bound to.
        item.item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("onDialogButtonClick " + position, "onDialogButtonClick" + mItemList.get(position));
            }
        });
        item.item.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves the touch unconsumed, so the click listener above still
                // fires.
                return false;
            }
        });
        return convertView;
    }
    /**
     * View holder kept in each row's tag.
     */
    private class Item {
        TextView item;
    }
}
