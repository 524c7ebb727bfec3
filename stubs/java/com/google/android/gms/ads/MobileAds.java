// A plain stand-in for the ad SDK's entry point, which can't be had here. It never has an ad to show.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public class MobileAds {
    /** Initialises the SDK for the app id. */
    public static void initialize(Context context, String appId) {
        Log.i("Ads", "Ad SDK stand-in started for " + appId + "; no ads are served");
    }

    /** The rewarded video ad. */
    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        return new RewardedVideoAd();
    }
}
