// A plain stand-in for the ad SDK's banner view, which can't be had here. It loads no ad: it is a grey
// placeholder labelled "Ad" of the banner's size.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {
    private String adUnitId;

    public AdView(Context context) {
        super(context);
        setText("Ad");
        setGravity(Gravity.CENTER);
        setTextColor(Color.DKGRAY);
        setBackgroundColor(Color.LTGRAY);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize size) {
        float density = getResources().getDisplayMetrics().density;
        setMinWidth(Math.round(size.widthDp * density));
        setMinHeight(Math.round(size.heightDp * density));
    }

    /** Loads an ad: none is ever served, so the placeholder stays. */
    public void loadAd(AdRequest request) {
        Log.i("Ads", "No banner ad for " + adUnitId);
    }
}
