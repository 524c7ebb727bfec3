/*
 * Wraps a billing client so an activity can connect, query owned purchases and SKU details, start
 * purchase flows and get back only purchases that pass signature and server checks. The
 * constructor builds the client with this object as its d_2 callback and then connects. On a
 * successful connection it notifies the listener and queries both "inapp" and "subs" purchases.
 * Requests go through runWhenReady, which runs them at once when billingReady is set and otherwise
 * connects first. Query results and d_2 callback results share one path: a background
 * PurchaseVerificationTask verifies matching purchases, adds them to the shared purchases list and
 * then hands that list to the listener.
 */
package app.billing;

import android.app.Activity;
import android.os.AsyncTask;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.c_2;
import com.android.billingclient.api.e_2;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.helper.AppConstants;
import callbacks.SkuDetailsCallback;
import s0.d_2;

/**
 * Handles all the interactions with Play Store (via Billing library), maintains connection to
 * it through the billing client and caches temporary states/data if needed
 */
public class BillingManager implements d_2 {
    private static final String TAG = "BillingManager";
    public static final int BILLING_MANAGER_NOT_INITIALIZED = -1;
    /**
     * Single shared manager, set by the first getInstance call and kept in this static field from
     * then on.
     */
    private static BillingManager instance;
    /**
     * Base64 key used for every signature check, assigned once in the static initializer from app
     * constants.
     */
    private static String publicKey;
    private final Activity activity;
    /**
     * Set by the setup callback on result code 0 and cleared by its b callback; runWhenReady reads
     * it to decide whether to connect before running work.
     */
    private boolean billingReady;
    private final BillingListener listener;
    private com.android.billingclient.api.a_2 billingClient;
    /**
     * Always this manager; it is passed when the client has to be rebuilt inside anonymous
     * runnables, where this would refer to the runnable instead.
     */
    BillingManager purchasesUpdatedListener;

    /**
     * Purchases that passed verification. Each successful purchase query clears it, the background
     * verification task fills it, and onPurchasesVerified receives the whole list.
     */
    private final List<Purchase> purchases = new ArrayList<>();
    /**
     * Result code of the latest setup callback, or -1 before any has arrived.
     */
    private int lastResponseCode = BILLING_MANAGER_NOT_INITIALIZED;

    static {
        // Your licensing key
        publicKey = AppConstants.BASE64_PUBLIC_KEY;
    }

    /**
     * Callbacks to the owning screen: onReady after the first successful connection, and
     * onPurchasesVerified on the UI thread after each verification task.
     */
    public interface BillingListener {
        void onReady();

        void onPurchasesVerified(List<Purchase> purchases);
    }

    public BillingManager(Activity activity, BillingListener listener) {
        this.activity = activity;
        this.listener = listener;
        purchasesUpdatedListener = this;
        // The client is built with this manager as its callback, so purchase results arrive in
        // a(BillingResult, List) below.
        billingClient = com.android.billingclient.api.a_2.c(activity).b().c(this).a();

        // onReady and both queries run only if setup returns code 0; on any other code nothing is
        // queried and the listener is not told.
        connectBillingClient(new Runnable() {
            @Override
            public void run() {
                listener.onReady();
                queryPurchases2("inapp");
                queryPurchases2("subs");
            }
        });
    }

    /**
     * If the client is not ready, the runnable goes to a new connection attempt and runs only when
     * that setup reports code 0; on any other code it never runs.
     */
    private void runWhenReady(Runnable runnable) {
        if (billingReady) {
            runnable.run();
        } else {
            connectBillingClient(runnable);
        }
    }

    /**
     * Synchronized so concurrent callers get one instance. Once it exists, the activity and
     * listener from later calls are ignored, so callbacks still go to the first listener.
     */
    public static synchronized BillingManager getInstance(Activity context, BillingListener listener) {
        if (instance == null) {
            instance = new BillingManager(context, listener);
        }
        return instance;
    }

    /**
     * Only purchases that verifyPurchaseSignature scores 1000 are cached; 33 or any other value
     * skips the purchase. A cached purchase whose first d() entry is the in-app product id and
     * whose e() is false gets a request built from its b(), sent through billingClient.a.
     */
    private void handlePurchase(Purchase purchase) {
        int verifyValid = verifyPurchaseSignature(purchase.a(), purchase.c());
        if (verifyValid == 33) {
            new StringBuilder().append("Got a purchase: ").append(purchase).append("; but signature is bad. Skipping...");
            return;
        } else if (verifyValid == 1000) {
            new StringBuilder().append("Got a verified purchase: ").append(purchase);
            new StringBuilder().append("purchase.isAcknowledged: ").append(purchase.e());
            purchases.add(purchase);
            if (purchase.d().get(0).equals(AppConstants.INAPP_PRODUCT_ID)) {
                if (!purchase.e()) {
                    // acknowledgePurchase
                    final s0.b_2 acknowledgeListener = new s0.b_2() {
                        @Override
                        public void a(BillingResult billingResult) {
                            new StringBuilder().append("onAcknowledgePurchaseResponse: purchase.isAcknowledged: ").append(purchase.e());
                        }
                    };

                    s0.a_2 acknowledgePurchaseParams =
                            s0.a_2.b()
                                    .b(purchase.b())
                                    .a();
                    this.billingClient.a(acknowledgePurchaseParams, acknowledgeListener);
                }
            }
        }
    }

    /**
     * On code 0 the cached list is cleared, and the result's a() and b() go to a(BillingResult,
     * List), which starts a verification task. A null client or a non-zero code leaves the cache
     * unchanged.
     */
    private void handleQueryResult(Purchase.a_2 purchasesResult) {
        if (billingClient != null && purchasesResult.c() == 0) {
            purchases.clear();
            // here verify server side
            a(purchasesResult.a(), purchasesResult.b());
        } else {
            new StringBuilder().append("Billing client was null or result code (" + purchasesResult.c() + ") was bad - quitting");
        }
    }

    /**
     * Verifies that the purchase was signed correctly for this developer's public key.
     */
    private int verifyPurchaseSignature(String signedData, String signature) {
        // Fails fast while the placeholder public key has not been replaced
        if (publicKey.contains("CONSTRUCT_YOUR")) {
            throw new RuntimeException("Please update your app's public key at: "
                    + "BASE_64_ENCODED_PUBLIC_KEY");
        }
        // An IOException from decoding the public key maps to 33, so the purchase is skipped
        // instead of failing the background task.
        try {
            new StringBuilder().append("verifyValidSignature: ").append(BillingSecurity.verifyPurchase(publicKey, signedData, signature, activity));
            return BillingSecurity.verifyPurchase(publicKey, signedData, signature, activity);
        } catch (IOException e) {
            new StringBuilder().append("Got an exception trying to validate a purchase: ").append(e);
            return 33;
        }
    }

    /**
     * d_2 callback. On code 0 the purchases are verified off the UI thread by a new
     * PurchaseVerificationTask.
     */
    @Override
    public void a(BillingResult billingResult, List<Purchase> purchases) {
        if (billingResult.a() == 0) {
            if (purchases != null) {
                new StringBuilder().append("onPurchasesUpdated() - response OK, purchase count: ").append(purchases.size());
            }
            // call backend for server-side verification
            new PurchaseVerificationTask(purchases).execute();
        }
        if (billingResult.a() != 8) {
            new StringBuilder().append("onPurchasesUpdated() got unknown resultCode: ").append(billingResult.a());
        }
    }

    /**
     * One-time entry point with no replaced SKUs; type is passed through unchanged as the billing
     * type.
     */
    public void purchase(String skuId, String type) {
        launchPurchaseFlow(skuId, null, type);
    }

    /**
     * Starts a purchase flow for the given SKU.
     *
     * @param sku         the SKU being purchased or subscribed to.
     * @param oldSkus     the SKU(s) being replaced, if any; only used for logging.
     * @param billingType "inapp" for a one-time purchase and "subs" for a subscription.
     */
    public void launchPurchaseFlow(final String sku, final ArrayList<String> oldSkus,
                                    final String billingType) {
        // The details query covers just this one SKU, and one purchase flow is launched for each
        // returned details entry.
        List<String> skuList = new ArrayList<>();
        skuList.add(sku);
        final e_2.a_2 params =
                e_2.c();
        params.b(skuList).c(billingType);

        // Query the SKU details, then launch the purchase flow for each result
        this.billingClient.e(params.a(), new s0.e_2() {
            @Override
            public void a(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                // A null details list launches nothing.
                if (skuDetailsList != null) {
                    for (SkuDetails details : skuDetailsList) {
                        Runnable purchaseFlowRequest = new Runnable() {
                            @Override
                            public void run() {
                                new StringBuilder().append("Launching" + billingType + " purchase flow. Replace old SKU? " + (oldSkus != null));
                                c_2 purchaseParams =
                                        c_2.b()
                                                .b(details)
                                                .a();

                                // Rebuilds the client if it was cleared, passing
                                // purchasesUpdatedListener because this here is the Runnable.
                                if (billingClient == null) {
                                    billingClient = com.android.billingclient.api.a_2.c(activity)
                                            .c(purchasesUpdatedListener)
                                            .a();
                                }
                                // The activity hosts the purchase screen, and results come back
                                // through a(BillingResult, List).
                                billingClient.b(activity, purchaseParams); // pass activity for play store screen
                            }
                        };
                        runWhenReady(purchaseFlowRequest);
                    }
                }
            }
        });
    }

    /**
     * Runs billingClient.d(type) once the client is ready and feeds its result to
     * handleQueryResult; the constructor calls it with "inapp" and "subs".
     */
    public void queryPurchases2(String type) {
        if (this.billingClient == null) {
            this.billingClient = com.android.billingclient.api.a_2.c(activity)
                    .c(this)
                    .a();
        }

        Runnable queryToExecute = new Runnable() {
            @Override
            public void run() {
                long time = System.currentTimeMillis();
                // A synchronous call, so the elapsed time measured around it covers the whole
                // query.
                Purchase.a_2 purchasesResult = billingClient.d(type);
                new StringBuilder().append("Querying purchases elapsed time: ").append((System.currentTimeMillis() - time) + "ms");
                if (purchasesResult.c() == 0) {
                    new StringBuilder().append("queryPurchases response OK, query type: " + type + " , purchases count: " + purchasesResult.b().size());
                } else {
                    new StringBuilder().append("queryPurchases() got an error response code: " + purchasesResult.c());
                }
                handleQueryResult(purchasesResult);
            }
        };

        runWhenReady(queryToExecute);
    }

    /**
     * Runs the SKU details query for the given type and ids once connected, and passes the billing
     * result and the list, which may be null, straight to the callback.
     */
    public void querySkuDetails(final String type, final List<String> skuList,
                                 final SkuDetailsCallback listener) {
        Runnable queryRequest = new Runnable() {
            @Override
            public void run() {
                if (billingClient == null) {
                    billingClient = com.android.billingclient.api.a_2.c(activity)
                            .c(purchasesUpdatedListener)
                            .a();
                }
                e_2.a_2 params =
                        e_2.c();
                params.b(skuList).c(type);
                billingClient.e(params.a(), new s0.e_2() {
                    @Override
                    public void a(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                        listener.onSkuDetailsResponse(billingResult, skuDetailsList); // call listener
                        new StringBuilder().append("onSkuDetailsResponse: ").append(skuDetailsList);
                    }
                });
            }
        };
        runWhenReady(queryRequest);
    }

    /**
     * Start a connection to the Google Play service using the Google Play Billing library
     * and call runnable argument if successful
     */
    public void connectBillingClient(final Runnable playStoreConnectRunnable) {
        // Each call registers a new setup callback. On code 0 it marks the client ready before
        // running the runnable, so work the runnable submits through runWhenReady runs at once
        // instead of connecting again.
        this.billingClient.f(new s0.c_2() {
            @Override
            public void a(BillingResult billingResult) {
                new StringBuilder().append("Setup finished. Response code: " + billingResult.a());
                if (billingResult.a() == 0) {
                    billingReady = true;
                    if (playStoreConnectRunnable != null) {
                        playStoreConnectRunnable.run();
                    }
                }
                // Recorded for every result, including failures, after any runnable has run.
                lastResponseCode = billingResult.a();
            }

            @Override
            public void b() {
                // Clearing the flag makes the next runWhenReady call connect before running its
                // work.
                billingReady = false;
            }
        });
    }

    /**
     * doInBackground runs on a worker thread, which matters because each handled purchase triggers
     * a blocking network request in BillingSecurity; onPostExecute then reports on the UI thread.
     */
    private class PurchaseVerificationTask extends AsyncTask<String, String, String> {
        /**
         * The list from the billing callback. Handled purchases are added to the outer purchases
         * field, not to this one.
         */
        List<Purchase> purchases;

        PurchaseVerificationTask(List<Purchase> purchases) {
            this.purchases = purchases;

        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... params) {
            for (Purchase purchase : purchases) {
                new StringBuilder().append("doInBackground: " + purchase);
                // Only purchases whose first product id is the in-app product are verified, so
                // other products never reach the cached list.
                if (purchase.d().get(0).equals(AppConstants.INAPP_PRODUCT_ID)) {
                    handlePurchase(purchase);
                }

            }
            return "Done";
        }

        @Override
        protected void onPostExecute(String result) {
            // Reports the outer cached list, which holds everything verified since the last clear,
            // not only this task's purchases.
            listener.onPurchasesVerified(BillingManager.this.purchases);
        }

        @Override
        protected void onProgressUpdate(String... progress) {

        }
    }
}
