// A plain stand-in for the ad SDK's ad sizes, which can't be had here.
package g1;

/**
 * A banner size in dp.
 */
public class e_2 {
    /** The banner size used in landscape. */
    public static final e_2 m = new e_2(468, 60);
    /** The banner size used in portrait. */
    public static final e_2 k = new e_2(320, 50);

    final int widthDp;
    final int heightDp;

    public e_2(int widthDp, int heightDp) {
        this.widthDp = widthDp;
        this.heightDp = heightDp;
    }
}
