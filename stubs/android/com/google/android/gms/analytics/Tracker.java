/*
 * Stand-in for Google Analytics' Tracker (com.google.android.gms.analytics): it keeps its hits to
 * itself; nothing is sent.
 */
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {
    private String screenName;

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
    }

    public void send(Map<String, String> hit) {
    }
}
