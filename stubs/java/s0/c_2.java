// A plain stand-in for the Play billing library's connection listener, which can't be had here.
package s0;

import com.android.billingclient.api.BillingResult;

public interface c_2 {
    /** Setup finished. */
    void a(BillingResult billingResult);

    /** Disconnected. */
    void b();
}
