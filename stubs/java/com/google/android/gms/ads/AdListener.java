// A plain stand-in for the ad SDK's ad listener, which can't be had here.
package com.google.android.gms.ads;

public abstract class AdListener {
    /** The ad was closed. */
    public void onAdClosed() {
    }
}
