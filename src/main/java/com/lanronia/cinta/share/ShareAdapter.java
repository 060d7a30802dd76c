/*
 * Draws each share target's label and icon in a share_list_row, looked up through the
 * PackageManager each time a row is bound.
 */
package com.lanronia.cinta.share;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanronia.cinta.R;

/**
 * Rows of the apps that take a text share (ResolveInfo items): each app's icon and name.
 */
public class ShareAdapter extends ArrayAdapter<Object> {

    /**
     * The array is typed Object, but getView casts each item to ResolveInfo, so any other element
     * fails with ClassCastException when its row is drawn.
     */
    public ShareAdapter(Context context, Object[] apps) {
        super(context, R.layout.share_list_row, apps);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused; only a new one is inflated.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.share_list_row, parent, false);
        }
        PackageManager pm = getContext().getPackageManager();
        ResolveInfo app = (ResolveInfo) getItem(position);
        ((TextView) convertView.findViewById(R.id.shareAppName)).setText(app.loadLabel(pm));
        ((ImageView) convertView.findViewById(R.id.shareAppIcon)).setImageDrawable(app.loadIcon(pm));
        return convertView;
    }
}
