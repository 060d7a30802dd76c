/*
 * Stand-in for Google Mobile Ads' AdListener (com.google.android.gms.ads). Since no ad is ever
 * loaded, a listener only ever hears onAdFailedToLoad.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLoaded() {
    }
}
