// A plain stand-in for the ad SDK's ad listener, which can't be had here.
package g1;

public abstract class b_2 {
    /** The ad was closed. */
    public void f() {
    }
}
