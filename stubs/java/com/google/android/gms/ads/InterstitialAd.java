// A plain stand-in for the ad SDK's interstitial ad, which can't be had here. It never loads an ad,
// so showing it does nothing and its listener is never called.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {
    private String adUnitId;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /** Sets the listener; it is never called, since no ad is ever shown. */
    public void setAdListener(AdListener listener) {
    }

    /** Loads an ad: none is ever served. */
    public void loadAd(AdRequest request) {
        Log.i("Ads", "No interstitial ad for " + adUnitId);
    }

    /** Shows the ad if loaded; none ever is. */
    public void show() {
    }
}
