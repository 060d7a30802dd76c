/*
 * Stand-in for Google Mobile Ads' InterstitialAd (com.google.android.gms.ads): ads are not served
 * here, so loading tells its listener the request found no ad and there is never one to show.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    private String adUnitId;
    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        AdLoader.tellNoFill(adListener);
    }

    public void show() {
    }
}
