// Stand-in for the ad SDK's interstitial ad: the real ad service can't be had here. A loaded ad
// shows as a plain dialog in place of a full-screen ad, once, and must be loaded again.
package com.google.android.gms.ads;

import android.app.AlertDialog;
import android.content.Context;

public class InterstitialAd {

    private final Context context;
    private boolean loaded;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void loadAd(AdRequest request) {
        // Marked loaded at once here, unlike the SDK, which loads asynchronously over the network.
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        loaded = false;
        new AlertDialog.Builder(context).setMessage("Anuncio").setPositiveButton("Cerrar", null).show();
    }
}
