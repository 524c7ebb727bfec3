// A plain stand-in for the Play billing library's acknowledge listener, which can't be had here.
package s0;

import com.android.billingclient.api.BillingResult;

public interface b_2 {
    void a(BillingResult billingResult);
}
