/*
 * Callback that receives a billing query's result together with its list of SKU details.
 */
package callbacks;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;

import java.util.List;

/**
 * Receives the answer to BillingManager.querySkuDetails.
 */
public interface SkuDetailsCallback {
    void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList);
}
