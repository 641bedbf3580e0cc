// Stand-in for the ad SDK's AdRequest: the real ad service can't be had here. Carries nothing.
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
