/*
 * Stand-in for Google Mobile Ads' NativeAd (com.google.android.gms.ads.formats). No ad is ever
 * loaded here, so nothing creates one.
 */
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

public abstract class NativeAd {
    public abstract static class Image {
        public abstract Drawable getDrawable();
    }
}
