// A plain stand-in for the ad SDK's entry point, which can't be had here. It never has an ad to show.
package g1;

import android.content.Context;
import android.util.Log;

public class l_2 {
    /** Initialises the SDK for the app id. */
    public static void b(Context context, String appId) {
        Log.i("Ads", "Ad SDK stand-in started for " + appId + "; no ads are served");
    }

    /** The rewarded video ad. */
    public static p1.c_2 a(Context context) {
        return new p1.c_2();
    }
}
