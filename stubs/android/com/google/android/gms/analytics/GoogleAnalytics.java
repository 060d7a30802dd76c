/*
 * Stand-in for Google Analytics' GoogleAnalytics (com.google.android.gms.analytics), which no
 * registry here serves in a version that fits. Its trackers send nothing anywhere.
 */
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {
    private static GoogleAnalytics instance;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public void setLocalDispatchPeriod(int dispatchPeriodInSeconds) {
    }

    public Tracker newTracker(int configResId) {
        return new Tracker();
    }
}
