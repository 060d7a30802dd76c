/*
 * Shows the installed apps that accept a plain-text ACTION_SEND intent and, when one is tapped,
 * shares this app's Play Store link through it. The adapter is built lazily from a PackageManager
 * query and cached. The list and the click handler both read that same cached adapter, so the
 * clicked position indexes the array that is on screen. Facebook's app does not get a direct send
 * intent and goes through FacebookShare instead.
 */
package com.lanronia.cinta.share;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lanronia.cinta.R;
import com.lanronia.cinta.common.FacebookShare;
import com.lanronia.cinta.common.FcsFragment;

import java.util.List;

public class ShareFragment extends FcsFragment {

    private ShareAdapter shareAdapter;
    private boolean textToShare;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_share, null);
        ListView shareListView = (ListView) view.findViewById(R.id.shareListView);

        shareListView.setAdapter(getShareAdapter());
        shareListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The item comes from the same cached adapter the list displays, so the position
                // maps to the row the user saw.
                ResolveInfo app = (ResolveInfo) getShareAdapter().getItem(position);
                // Any package whose name contains "facebook.katana" is routed to FacebookShare,
                // and no intent is built for it.
                if (app.activityInfo.packageName.contains("facebook.katana")) {
                    FacebookShare.getInstance(ownerActivity).shareGooglePlayStoreDownloadLink();
                } else {
                    Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                    // Naming the exact activity from the ResolveInfo sends straight to the picked
                    // app instead of opening a system chooser.
                    shareIntent.setClassName(app.activityInfo.packageName, app.activityInfo.name);
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Peri Cinta");
                    shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, getTextToShare());
                    startActivity(shareIntent);
                }
            }
        });

        setUpActionBar();

        return view;
    }

    private ShareAdapter getShareAdapter() {
        // The query runs only on the first call and later calls reuse the result, so the list
        // reflects the apps installed when the fragment first asked.
        if (shareAdapter == null) {
            Intent targetShareIntent = new Intent(android.content.Intent.ACTION_SEND);
            targetShareIntent.setType("text/plain");
            PackageManager pm = ownerActivity.getPackageManager();
            // Flags 0 returns every activity that resolves a text/plain ACTION_SEND; an empty
            // result gives an empty list.
            List<ResolveInfo> activities = pm.queryIntentActivities(targetShareIntent, 0);
            shareAdapter = new ShareAdapter(ownerActivity, activities.toArray());
        }

        return shareAdapter;
    }

    private void setUpActionBar() {
        setHasOptionsMenu(true);
        ownerActivity.getSupportActionBar().show();
        ownerActivity.getSupportActionBar().setTitle(R.string.nav_share);
    }

    @Override
    public void setFragmentName() {
        activityCallbacks.onFragmentSelected("Share");
    }

    public String getTextToShare() {
        return "https://play.google.com/store/apps/details?id=com.lanronia.cinta";
    }

}
