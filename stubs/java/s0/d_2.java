// A plain stand-in for the Play billing library's purchases-updated listener, which can't be had here.
package s0;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import java.util.List;

public interface d_2 {
    void a(BillingResult billingResult, List<Purchase> purchases);
}
