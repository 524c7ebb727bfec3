package app.helper;

public class AppConstants {
    /** The one in-app product: the full version. */
    public static final String FULL_VERSION_SKU = "full_version";
    public static final String PURCHASE_SKU = FULL_VERSION_SKU;
    public static final String INAPP_PRODUCT_ID = FULL_VERSION_SKU;
    public static final String FULL_VERSION_KEY = "full_version_purchased";
    /** The licensing key of the app's Play listing; none is held in this source. */
    public static final String BASE64_PUBLIC_KEY = "";
    /** The purchase verification service, on this machine. */
    public static final String VERIFY_PURCHASE_URL = "http://localhost:8090/verifyPurchase";

    public static final String DEFAULT_RECITER = "As-Sudays-Shraym";
    public static final String DEFAULT_TRANSLATION = "English-Pickthal";
    public static final int DEFAULT_FONT = 0;

    public static final long PURCHASE_DIALOG_INTERVAL_MS = 24 * 60 * 60 * 1000L;
    public static final long FREE_DIALOG_INTERVAL_MS = 60 * 60 * 1000L;

    /** The player state while the current file is being prepared. */
    public static final int preparingState = 3;

    /** The recitation servers are "https://q1" to "https://q10" followed by these. */
    public static final String primaryServerSuffix = ".recitations.qurantv.test:8443/Audio/Script";
    public static final String secondaryServerSuffix = ".recitations.qurantv.test:8443/Audio/Translation";
}
