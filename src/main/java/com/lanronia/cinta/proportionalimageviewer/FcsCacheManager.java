package com.lanronia.cinta.proportionalimageviewer;

import android.content.Context;
import android.util.Log;

import com.squareup.picasso.Picasso;

/**
 * Sets up the image cache: the Picasso instance (with its memory and disk cache) that Picasso.get()
 * returns everywhere in the app.
 */
public class FcsCacheManager {

    private static final String TAG = FcsCacheManager.class.getName();
    private static FcsCacheManager instance;
    private static boolean picassoSet;

    public static synchronized FcsCacheManager getInstance() {
        if (instance == null) {
            instance = new FcsCacheManager();
        }
        return instance;
    }

    public synchronized void init(Context context) {
        if (picassoSet) {
            return;
        }
        try {
            Picasso.setSingletonInstance(new Picasso.Builder(context).build());
        } catch (IllegalStateException e) {
            // Picasso was already set up in this process
            Log.d(TAG, "Picasso singleton already set");
        }
        picassoSet = true;
    }
}
