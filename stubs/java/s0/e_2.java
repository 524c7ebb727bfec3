// A plain stand-in for the Play billing library's product details listener, which can't be had here.
package s0;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;

import java.util.List;

public interface e_2 {
    void a(BillingResult billingResult, List<SkuDetails> skuDetailsList);
}
