/*
 * Stand-in for Google Mobile Ads' AdRequest (com.google.android.gms.ads), which no registry here
 * serves in a version that fits. No ad is ever loaded with it.
 */
package com.google.android.gms.ads;

public class AdRequest {
    public static final int ERROR_CODE_NO_FILL = 3;

    public static class Builder {
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
