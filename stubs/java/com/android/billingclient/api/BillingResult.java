// A plain stand-in for the Play billing library's BillingResult, which can't be had here.
package com.android.billingclient.api;

/**
 * The response code of a billing call (0 OK, 1 user cancelled, 8 item not owned).
 */
public class BillingResult {
    private final int responseCode;

    public BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }

    public int a() {
        return responseCode;
    }
}
