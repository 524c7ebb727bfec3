// A plain stand-in for the Play billing library's Purchase, which can't be had here.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.List;

/**
 * A purchase read from its signed JSON: productId, purchaseToken and acknowledged.
 */
public class Purchase {
    private final String json;
    private final String signature;
    private final String productId;
    private final String token;
    /**
     * Left non-final so the stub billing client can mark an owned purchase acknowledged on this
     * same object; the library's Purchase answers from its JSON, which acknowledging does not
     * change.
     */
    boolean acknowledged;

    public Purchase(String json, String signature) throws JSONException {
        JSONObject o = new JSONObject(json);
        this.json = json;
        this.signature = signature;
        productId = o.getString("productId");
        token = o.getString("purchaseToken");
        acknowledged = o.optBoolean("acknowledged", false);
    }

    public String a() {
        return json;
    }

    public String b() {
        return token;
    }

    public String c() {
        return signature;
    }

    public List<String> d() {
        return Collections.singletonList(productId);
    }

    public boolean e() {
        return acknowledged;
    }

    @Override
    public String toString() {
        return "Purchase. Json: " + json;
    }

    /**
     * The answer to a purchases query.
     */
    public static class a_2 {
        private final BillingResult result;
        private final List<Purchase> purchases;

        a_2(BillingResult result, List<Purchase> purchases) {
            this.result = result;
            this.purchases = purchases;
        }

        public BillingResult a() {
            return result;
        }

        public List<Purchase> b() {
            return purchases;
        }

        public int c() {
            return result.a();
        }
    }
}
