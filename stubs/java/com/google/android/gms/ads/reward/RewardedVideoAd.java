// A plain stand-in for the ad SDK's rewarded video ad, which can't be had here. It never loads an ad.
package com.google.android.gms.ads.reward;

import android.util.Log;

import com.google.android.gms.ads.AdRequest;

public class RewardedVideoAd {
    /** Loads an ad: none is ever served. */
    public void loadAd(String adUnitId, AdRequest request) {
        Log.i("Ads", "No rewarded ad for " + adUnitId);
    }

    /** Whether an ad is loaded: never. */
    public boolean isLoaded() {
        return false;
    }

    /** Shows the ad if loaded; none ever is. */
    public void show() {
    }
}
