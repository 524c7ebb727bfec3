// A plain stand-in for the Play billing client, which can't be had here. It answers every purchase
// unpaid: purchase flows end cancelled, and only a test's own addPurchaseForTest call makes a product owned.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Connects at once; listeners are called later on the main thread, as the library does.
 */
public class a_2 {
    /** The price shown for every in-app product. */
    static final String PRICE = "$1.00";
    private static final List<Purchase> owned = new ArrayList<>();
    private static final Handler main = new Handler(Looper.getMainLooper());
    private final s0.d_2 purchasesListener;

    private a_2(s0.d_2 purchasesListener) {
        this.purchasesListener = purchasesListener;
    }

    public static Builder c(Context context) {
        return new Builder();
    }

    /**
     * For tests only: makes the purchase owned, so "inapp" queries return it.
     */
    public static synchronized void addPurchaseForTest(Purchase purchase) {
        owned.add(purchase);
    }

    /** Acknowledges an owned purchase (code 0), or answers 8, item not owned. */
    public void a(s0.a_2 params, final s0.b_2 listener) {
        int code = 8;
        synchronized (a_2.class) {
            for (Purchase purchase : owned) {
                if (purchase.b().equals(params.purchaseToken)) {
                    purchase.acknowledged = true;
                    code = 0;
                }
            }
        }
        final BillingResult result = new BillingResult(code);
        main.post(() -> listener.a(result));
    }

    /** Launches the purchase flow, which ends cancelled (1) with no purchases. */
    public void b(Activity activity, c_2 params) {
        main.post(() -> purchasesListener.a(new BillingResult(1), null));
    }

    /** The owned "inapp" purchases; no subscription is ever owned. */
    public Purchase.a_2 d(String type) {
        List<Purchase> purchases = new ArrayList<>();
        if ("inapp".equals(type)) {
            synchronized (a_2.class) {
                purchases.addAll(owned);
            }
        }
        return new Purchase.a_2(new BillingResult(0), purchases);
    }

    /** Details of each requested "inapp" product; none for other types. */
    public void e(e_2 params, final s0.e_2 listener) {
        final List<SkuDetails> details = new ArrayList<>();
        if ("inapp".equals(params.type)) {
            for (String sku : params.skus) {
                details.add(new SkuDetails(sku, PRICE));
            }
        }
        main.post(() -> listener.a(new BillingResult(0), details));
    }

    /** Starts the connection; setup always succeeds (0). */
    public void f(final s0.c_2 listener) {
        main.post(() -> listener.a(new BillingResult(0)));
    }

    public static class Builder {
        private s0.d_2 purchasesListener;

        /** Enables pending purchases; the stand-in has none. */
        public Builder b() {
            return this;
        }

        public Builder c(s0.d_2 purchasesListener) {
            this.purchasesListener = purchasesListener;
            return this;
        }

        public a_2 a() {
            return new a_2(purchasesListener);
        }
    }
}
