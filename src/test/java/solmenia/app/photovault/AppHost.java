package solmenia.app.photovault;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import com.android.billingclient.api.PlayStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import solmenia.app.photovault.application.PhotoVaultApplication;
import solmenia.app.photovault.billing.BillingClientLifecycle;

/**
 * Does the host's part that Robolectric leaves to a test: the manifest's lifecycle-process provider,
 * and waiting for work that other threads hand to the main thread.
 */
public final class AppHost {
    private AppHost() {
    }

    /** The application Robolectric created from the manifest, its process lifecycle started. */
    public static PhotoVaultApplication start() {
        // The authority must match the manifest's provider. Without it, ProcessLifecycleOwner
        // never starts and background returns go unseen.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class,
                "solmenia.app.photovault.lifecycle-process");
        PhotoVaultApplication app = (PhotoVaultApplication) RuntimeEnvironment.getApplication();
        // Returns only once billing holds details for all four SKUs. Otherwise the test fails.
        idleUntil(() -> app.getBillingClientLifecycle().getSkusWithSkuDetails().size() == 4);
        return app;
    }

    /** The client connects again, and the store makes that connection fail. */
    public static void failBillingConnection(BillingClientLifecycle billing) {
        // Only the next connection fails. Later connections succeed.
        PlayStore.INSTANCE.failNextConnection();
        billing.create();
        idleUntil(billing::billingIsErrorConnect);
    }

    public static void idleUntil(BooleanSupplier condition) {
        // Up to 300 rounds of 10 ms, about 3 s. The sleep lets background threads post to the main
        // looper.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Asserts instead of returning false, so a timeout fails the test where it happened.
        assertTrue("condition not met in time", condition.getAsBoolean());
    }

    /** Stops and destroys the screen, then lets the process lifecycle settle (ON_STOP comes ~700 ms later). */
    public static void close(ActivityController<?> controller) {
        controller.pause().stop().destroy();
        // One second of idling lets the delayed ON_STOP run, so the next step sees the app as
        // backgrounded.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
