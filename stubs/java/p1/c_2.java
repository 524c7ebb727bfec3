// A plain stand-in for the ad SDK's rewarded video ad, which can't be had here. It never loads an ad.
package p1;

import android.util.Log;

import g1.d_2;

public class c_2 {
    /** Loads an ad: none is ever served. */
    public void a(String adUnitId, d_2 request) {
        Log.i("Ads", "No rewarded ad for " + adUnitId);
    }

    /** Whether an ad is loaded: never. */
    public boolean I() {
        return false;
    }

    /** Shows the ad if loaded; none ever is. */
    public void k() {
    }
}
