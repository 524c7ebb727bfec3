// A plain stand-in for the ad SDK's ad sizes, which can't be had here.
package com.google.android.gms.ads;

/**
 * A banner size in dp.
 */
public class AdSize {
    /** The banner size used in landscape. */
    public static final AdSize FULL_BANNER = new AdSize(468, 60);
    /** The banner size used in portrait. */
    public static final AdSize BANNER = new AdSize(320, 50);

    final int widthDp;
    final int heightDp;

    public AdSize(int widthDp, int heightDp) {
        this.widthDp = widthDp;
        this.heightDp = heightDp;
    }
}
