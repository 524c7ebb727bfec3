// A plain stand-in for the ad SDK's interstitial ad, which can't be had here. It never loads an ad,
// so showing it does nothing and its listener is never called.
package g1;

import android.content.Context;
import android.util.Log;

public class j_2 {
    private String adUnitId;

    public j_2(Context context) {
    }

    public void e(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /** Sets the listener; it is never called, since no ad is ever shown. */
    public void c(b_2 listener) {
    }

    /** Loads an ad: none is ever served. */
    public void b(d_2 request) {
        Log.i("Ads", "No interstitial ad for " + adUnitId);
    }

    /** Shows the ad if loaded; none ever is. */
    public void h() {
    }
}
