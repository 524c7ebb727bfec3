// A plain stand-in for the Play billing library's SkuDetails, which can't be had here.
package com.android.billingclient.api;

/**
 * A product's id and its price text.
 */
public class SkuDetails {
    final String sku;
    private final String price;

    SkuDetails(String sku, String price) {
        this.sku = sku;
        this.price = price;
    }

    public String b() {
        return price;
    }

    @Override
    public String toString() {
        return "SkuDetails: " + sku + " " + price;
    }
}
