/*
 * Tests the purchase checks with an RSA key pair made for each test. setUp signs a fixed purchase
 * JSON with SHA1withRSA and keeps the signature as Base64 with NO_WRAP. The tests check that
 * verifySignature accepts only that data with that signature, and that verifyPurchase returns 33
 * when the key, data or signature is empty and when the server check fails.
 */
package app.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.util.Base64;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;

/** The checks run with the test's own key pair; the app holds no key. */
@RunWith(RobolectricTestRunner.class)
public class BillingRulesTest {
    private static final String DATA = "{\"productId\":\"full_version\",\"purchaseToken\":\"t1\","
            + "\"packageName\":\"com.zenlator.qurantv\",\"purchaseTime\":\"1\"}";
    private KeyPair keys;
    private String signature;

    @Before
    public void setUp() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        keys = generator.generateKeyPair();
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(keys.getPrivate());
        // The signature covers the JSON's bytes in the platform default charset, so the check must
        // encode the data the same way.
        signer.update(DATA.getBytes());
        signature = Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
    }

    @Test
    public void signatureHoldsOnlyForTheSignedData() {
        assertTrue(BillingSecurity.verifySignature(keys.getPublic(), DATA, signature));
        // Changing the token from t1 to t2 must break the signature. A string that is not Base64
        // must give false.
        assertFalse(BillingSecurity.verifySignature(keys.getPublic(), DATA.replace("t1", "t2"), signature));
        assertFalse(BillingSecurity.verifySignature(keys.getPublic(), DATA, "not base64!"));
    }

    @Test
    public void purchaseNeedsKeyDataSignatureAndTheServer() throws Exception {
        String key = Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP);
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        assertEquals(33, BillingSecurity.verifyPurchase("", DATA, signature, activity));
        assertEquals(33, BillingSecurity.verifyPurchase(key, "", signature, activity));
        assertEquals(33, BillingSecurity.verifyPurchase(key, DATA, "", activity));
        // a good signature, but nothing answers at VERIFY_PURCHASE_URL: server refusal
        assertEquals(33, BillingSecurity.verifyPurchase(key, DATA, signature, activity));
        assertFalse(BillingSecurity.verifyWithServer("{\"productId\":\"full_version\"}"));
    }
}
