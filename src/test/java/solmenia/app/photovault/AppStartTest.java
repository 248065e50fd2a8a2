/*
 * Starts the app through AppHost and checks the state that start leaves behind. The billing client
 * must be connected, with details for every product the store defines. The launcher entry must
 * point at PasscodeActivity, and three screens must be created and resumed without finishing
 * themselves.
 */
package solmenia.app.photovault;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;

import com.android.billingclient.api.PlayStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import solmenia.app.photovault.activity.PasscodeActivity;
import solmenia.app.photovault.activity.UpgradePremiumActivity;
import solmenia.app.photovault.activity.UpgradePremiumOptionsActivity;
import solmenia.app.photovault.application.PhotoVaultApplication;
import solmenia.app.photovault.billing.BillingClientLifecycle;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void appStartsLockedWithBillingConnectedAndBothUpgradeScreensOpen() throws Exception {
        PhotoVaultApplication app = AppHost.start();

        BillingClientLifecycle billing = app.getBillingClientLifecycle();
        assertFalse(billing.billingIsErrorConnect());
        // Comparing with the store's own product count ties the check to whatever products the
        // store holds, not to a fixed number.
        assertEquals(PlayStore.INSTANCE.getProducts().size(), billing.getSkusWithSkuDetails().size());

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(PasscodeActivity.class.getName(), launch.getComponent().getClassName());

        for (Class<? extends Activity> screen : java.util.List.of(PasscodeActivity.class,
                UpgradePremiumActivity.class, UpgradePremiumOptionsActivity.class)) {
            // setup runs create, start, resume and visible; isFinishing catches a screen that
            // called finish during any of them.
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen).setup();
            assertFalse(screen.getSimpleName(), controller.get().isFinishing());
            // Each screen is closed before the next, so every screen starts from the same settled
            // process state.
            AppHost.close(controller);
        }
    }
}
