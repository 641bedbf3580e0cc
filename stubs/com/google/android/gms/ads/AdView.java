// Stand-in for the ad SDK's banner view: the real ad service can't be had here. It shows a plain
// labelled box in place of an ad and makes no network call.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setMinHeight((int) (50 * getResources().getDisplayMetrics().density));
        setBackgroundColor(Color.LTGRAY);
        setTextColor(Color.BLACK);
    }

    /**
     * Only sets the label, unlike the SDK's AdView, which requests an ad over the network.
     */
    public void loadAd(AdRequest request) {
        setText("Anuncio");
    }
}
