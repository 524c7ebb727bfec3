/*
 * Checks purchase data in two steps: an RSA signature check of the signed JSON against a Base64
 * X.509 public key, then a GET request to a verification URL whose returned purchase time must
 * match the time in the JSON. verifyPurchase chains decodePublicKey, verifySignature and
 * verifyWithServer and reduces the outcome to 1000 or 33, skipping the network call when the
 * signature fails. verifyWithServer does blocking network I/O, so callers must run it off the UI
 * thread.
 */
package app.billing;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Base64;

import app.helper.AppConstants;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingSecurity {
    private static final String TAG = "BillingSecurity";

    private static final String KEY_FACTORY_ALGORITHM = "RSA";
    private static final String SIGNATURE_ALGORITHM = "SHA1withRSA";
    /**
     * Overwritten by each verifyPurchase call with the caller's activity.
     */
    public static Activity activity;

    /**
     * Generates a PublicKey instance from a string containing the Base64-encoded public key.
     *
     * @param encodedPublicKey Base64-encoded public key
     * @throws IOException For decoding and generation errors.
     */
    public static PublicKey decodePublicKey(String encodedPublicKey) throws IOException {
        try {
            // Flag 0 is Base64.DEFAULT. The bytes must be an X.509 SubjectPublicKeyInfo encoding,
            // and any other encoding surfaces as InvalidKeySpecException.
            byte[] decodedKey = Base64.decode(encodedPublicKey, 0);
            KeyFactory keyFactory = KeyFactory.getInstance(KEY_FACTORY_ALGORITHM);
            return keyFactory.generatePublic(new X509EncodedKeySpec(decodedKey));
        } catch (NoSuchAlgorithmException e) {
            // "RSA" is guaranteed to be available.
            throw new RuntimeException(e);
        } catch (InvalidKeySpecException e) {
            String msg = "Invalid key specification: " + e;
            // Wrapped as an IOException so callers handle a bad key through the method's declared
            // checked exception.
            throw new IOException(msg);
        }
    }

    /**
     * Checks the purchase against the verification server.
     *
     * @param signedData Purchase Data
     * @return true if the server's purchase time matches the signed purchase time
     */
    public static boolean verifyWithServer(String signedData) {
        JSONObject json;
        String type = null;
        URL url = null;
        HttpURLConnection urlConnection = null;
        try {
            // If any of the four fields below is missing, getString throws JSONException, which
            // ends in false without a request.
            json = new JSONObject(signedData);
            String purchaseToken = json.getString("purchaseToken");
            String package_name = json.getString("packageName");
            String productId = json.getString("productId");
            String purchaseTime = json.getString("purchaseTime");

            new StringBuilder().append("signed data json " + productId + "");
            // Only in-app products get a request URL; without one the URL is malformed
            String requestUrl = null;
            // Any product other than the in-app id is treated as a subscription and keeps a null
            // URL, so it ends in the MalformedURLException branch and returns false.
            if (!productId.equals(AppConstants.INAPP_PRODUCT_ID)) {
                type = "subs";
            } else {
                type = "inapp";
                // Parameters are appended without URL encoding, so values are sent as they appear
                // in the JSON.
                requestUrl = AppConstants.VERIFY_PURCHASE_URL + "?packageName=" + package_name +
                        "&productId=" + productId + "&purchaseToken=" + purchaseToken + "&skuType=inapp";

            }
            url = new URL(requestUrl);
            try {
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("GET");
                // getInputStream throws IOException on HTTP error statuses. The outer Exception
                // handler turns that into false, and the finally block still disconnects.
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                StringBuffer responseString = new StringBuffer();
                String responseStringBuffer = null;
                JSONObject server_json = null;
                // Lines are joined without separators, which keeps a JSON body parseable.
                while ((responseStringBuffer = bufferedReader.readLine()) != null) {
                    responseString.append(responseStringBuffer);
                }
                try {
                    server_json = new JSONObject(responseString.toString());
                    new StringBuilder().append("server_json: " + server_json + "");
                    // An empty JSON object is rejected.
                    if (server_json.toString().equalsIgnoreCase("{}")) {

                        return false;
                    }

                    boolean serverVerified = false;
                    String serverPurchaseTime = "";
                    // In-app responses are compared on purchaseTimeMillis and others on
                    // startTimeMillis. A missing key throws JSONException, which is caught below
                    // and yields false.
                    if (type.equals("inapp")) {
                        serverPurchaseTime = server_json.getString("purchaseTimeMillis");
                        // An exact string match comes first, so identical millisecond values pass
                        // without parsing.
                        serverVerified = serverPurchaseTime.equals(purchaseTime);
                    } else {
                        serverPurchaseTime = server_json.getString("startTimeMillis");
                        serverVerified = serverPurchaseTime.equals(purchaseTime);
                    }

                    if (serverVerified) {
                        return true;
                    } else {
                        try {
                            // Fallback for values that differ as strings but are close as numbers.
                            // For example, device 1,500,000,000 and server 1,498,000,000 give a
                            // diff of 2,000,000 and pass. A diff of exactly 3,000,000 fails
                            // because both bounds are exclusive, and a non-numeric value throws
                            // and returns false.
                            double server_time = Double.parseDouble(serverPurchaseTime);
                            double device_time = Double.parseDouble(purchaseTime);
                            double diff = device_time - server_time;
                            // Accept purchase times that differ by less than 3,000,000 ms
                            if (diff > -3000000 && diff < 3000000) {
                                return true;
                            } else {
                                return false;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return false;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            } finally {
                // Runs on every exit from the inner try, including its early returns.
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        } catch (MalformedURLException e1) {
            e1.printStackTrace();
        }
        return false;
    }

    /**
     * Verifies that the data was signed with the given signature
     *
     * @param key          the public key to verify the signature with
     * @param signedData   the signed JSON string (signed, not encrypted)
     * @param fBase64Value the signature to verify, in base64 text
     * @return True if verifying the signature succeeds.
     */
    public static boolean verifySignature(PublicKey key, String signedData, String fBase64Value) {
        byte[] signature;
        try {
            // Malformed Base64 in the signature counts as a failed verification, not an error.
            signature = Base64.decode(fBase64Value, 0);
        } catch (IllegalArgumentException e) {
            return false;
        }

        try {
            Signature signatureCalculator = Signature.getInstance(SIGNATURE_ALGORITHM);
            signatureCalculator.initVerify(key);
            // getBytes uses the platform default charset, which is UTF-8 on Android.
            signatureCalculator.update(signedData.getBytes());

            if (!signatureCalculator.verify(signature)) {
                return false;
            }
            return true;
        } catch (NoSuchAlgorithmException e) {
            // "RSA" is guaranteed to be available.
            throw new RuntimeException(e);
        } catch (InvalidKeyException e) {
            // A key that cannot be used for verification also yields false instead of throwing.
            return false;
        } catch (SignatureException e) {
            new StringBuilder().append("verify: Signature exception. - " + e.getMessage());
            return false;
        }
    }

    /**
     * Verifies the purchase signature locally and then with the server. Returns 1000 when both
     * checks pass and 33 otherwise.
     */
    public static int verifyPurchase(String base64PublicKey, String signedData, String signature, Activity activity1) throws IOException {
        activity = activity1;
        // Empty or null inputs fail fast with 33, before any decoding or network work.
        if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signature)) {
            return 33;
        }

        // Throws IOException for an invalid key spec, and this method lets it propagate to the
        // caller.
        PublicKey key = decodePublicKey(base64PublicKey);
        new StringBuilder().append("verifyPurchase: KEY - " + key);

        Boolean verify = verifySignature(key, signedData, signature);

        new StringBuilder().append("verifyPurchase: VERIFICATION 1 - " + verify);

        // The server is contacted only after the local signature check passes.
        if (!verify) {
            return 33;
        }

        Boolean postDataUser = verifyWithServer(signedData);

        new StringBuilder().append("verify2: postData called " + postDataUser + " " + signedData);
        // verify is already true here, so the result rests on the server check alone.
        if (postDataUser && verify) {
            new StringBuilder().append("verify2: " + postDataUser + " " + signedData);
            return 1000;
        } else {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });
            return 33;
        }
    }
}
