/*
 * Loads a picture link into an ImageView through Picasso.get(), skipping the request when the
 * activity is gone. A loading view, if given, is shown before the request and hidden again whether
 * the load succeeds or fails.
 */
package com.lanronia.cinta.proportionalimageviewer;

import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.lanronia.cinta.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

/**
 * Loads a picture from a link into an ImageView through the app's image cache, optionally showing a
 * loading view until the picture is there.
 */
public class FcsImageLoader {

    public void displayImage(AppCompatActivity activity, String url, ImageView imageView) {
        // Same as the four-argument form with no loading view to show or hide.
        displayImage(activity, url, imageView, null);
    }

    public void displayImage(AppCompatActivity activity, String url, ImageView imageView, final View loadingView) {
        // A null or finishing activity ends the call before the loading view is touched or a
        // request starts.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
        // The loading drawable fills the view while the request runs, and the photo drawable
        // replaces it on failure.
        Picasso.get().load(url).placeholder(R.drawable.loading).error(R.drawable.photo).into(imageView, new Callback() {
            @Override
            public void onSuccess() {
                if (loadingView != null) {
                    loadingView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(Exception e) {
                if (loadingView != null) {
                    loadingView.setVisibility(View.GONE);
                }
            }
        });
    }
}
