/*
 * Callback that receives an ad handle once an ad has loaded.
 */
package ads.internal;

public interface AdLoadCallback {
    void onAdLoaded(g1.k_2 adHandle);
}
