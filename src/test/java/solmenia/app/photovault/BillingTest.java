/*
 * Drives BillingClientLifecycle against the PlayStore object, covering signature filtering in
 * purchase processing, the Security check on its own, a retry after the service disconnects, and a
 * reconnect when the network returns. Each test starts through AppHost, so billing has already
 * connected and loaded four products' details.
 */
package solmenia.app.photovault;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.os.Looper;
import android.util.Base64;

import com.android.billingclient.api.PlayStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.time.Duration;

import solmenia.app.photovault.application.PhotoVaultApplication;
import solmenia.app.photovault.billing.BillingClientLifecycle;
import solmenia.app.photovault.billing.Security;
import solmenia.app.photovault.helper.IAPHelper;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {
    private PhotoVaultApplication app;
    private BillingClientLifecycle billing;

    @Before
    public void setUp() {
        app = AppHost.start();
        billing = app.getBillingClientLifecycle();
    }

    @Test
    public void ownedPurchaseWhoseSignatureDoesNotVerifyIsNeitherGrantedNorAcknowledged() {
        // The purchase carries a signature that does not verify, so processing must drop it; the
        // returned token is then used to check acknowledgement.
        String token = PlayStore.INSTANCE.addOwnedPurchase("onetime", "c2lnbmF0dXJl");

        billing.queryPurchasesAsync(true);
        // The toast is posted only after filtering, so waiting for it waits for processing to end.
        AppHost.idleUntil(() -> app.getString(R.string.premium_not_restored).equals(ShadowToast.getTextOfLatestToast()));

        assertFalse(IAPHelper.getInstance().hasUpgradedPremium());
        // assertFalse unboxes the value, so the test expects the event to hold false rather than
        // be unset.
        assertFalse(billing.getPurchaseUpdateEvent().getValue());
        assertFalse(PlayStore.INSTANCE.isAcknowledged(token));
    }

    @Test
    public void securityVerifiesOnlyAMatchingSignatureUnderAValidKey() throws Exception {
        // A fresh key pair gives a signature that truly verifies, so each false below comes from
        // the one argument changed.
        KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        String key = Base64.encodeToString(keys.getPublic().getEncoded(), Base64.DEFAULT);
        String json = "{\"productId\":\"onetime\"}";
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(keys.getPrivate());
        signer.update(json.getBytes(StandardCharsets.UTF_8));
        String signature = Base64.encodeToString(signer.sign(), Base64.DEFAULT);

        assertTrue(Security.INSTANCE.verifyPurchase(key, json, signature));
        assertFalse(Security.INSTANCE.verifyPurchase(Security.BASE_64_ENCODED_PUBLIC_KEY, json, signature));
        assertFalse(Security.INSTANCE.verifyPurchase(key, "", signature));
        assertFalse(Security.INSTANCE.verifyPurchase(key, json, ""));
        assertFalse(Security.INSTANCE.verifyPurchase("bm90IGEga2V5", json, signature));
        // A signature over one JSON text fails for another, even under the right key.
        assertFalse(Security.INSTANCE.verifyPurchase(key, "{\"productId\":\"sub.monthly1\"}", signature));
    }

    @Test
    public void disconnectedServiceIsRetriedAfterFiveMinutes() {
        billing.destroy();
        // The event is reset to false only after destroy, so a true seen later comes from work
        // started by the disconnect.
        billing.getSkuDetailsUpdateEvent().setValue(false);

        billing.onBillingServiceDisconnected();
        // Four minutes of main-looper time is short of the retry delay, so the event must still be
        // false; the next minute reaches five.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(4));
        assertFalse(billing.getSkuDetailsUpdateEvent().getValue());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        AppHost.idleUntil(() -> billing.getSkuDetailsUpdateEvent().getValue());
    }

    @Test
    public void failedSetupGetsANewClientWhenTheNetworkComesBack() {
        AppHost.failBillingConnection(billing);
        billing.getSkuDetailsUpdateEvent().setValue(false);

        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        // Each callback registered with the shadow ConnectivityManager is called as if a network
        // had appeared.
        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks()) {
            callback.onAvailable(ShadowNetwork.newInstance(1));
        }

        AppHost.idleUntil(() -> !billing.billingIsErrorConnect() && billing.getSkuDetailsUpdateEvent().getValue());
        assertEquals(4, billing.getSkusWithSkuDetails().size());
    }
}
