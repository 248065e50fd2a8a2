/*
 * Robolectric tests for the two upgrade screens, UpgradePremiumActivity and
 * UpgradePremiumOptionsActivity, run against the app's BillingClientLifecycle and the PlayStore
 * billing stub. Each test opens screens through Robolectric controllers, taps their bound views,
 * and checks the prices shown, the selection styling, dialogs and toasts, and which product's
 * purchase sheet PlayStore recorded last. Prices are read back from the lifecycle's SKU-details
 * map, which several tests empty or shrink. The ConfigAppManager singleton decides whether
 * subscriptions show and which trial is bought. App, billing, config and PlayStore state all
 * outlive a single test, so restoreSingletons puts the config, the purchase event and all four
 * product details back after each one.
 */
package solmenia.app.photovault;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.android.billingclient.api.PlayStore;
import com.android.billingclient.api.SkuDetails;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import solmenia.app.photovault.activity.UpgradePremiumActivity;
import solmenia.app.photovault.activity.UpgradePremiumOptionsActivity;
import solmenia.app.photovault.application.PhotoVaultApplication;
import solmenia.app.photovault.billing.BillingClientLifecycle;
import solmenia.app.photovault.helper.ConfigAppManager;

@RunWith(RobolectricTestRunner.class)
public class UpgradeScreensTest {
    /**
     * Shared with every screen the tests open; the billing lifecycle's SKU-details map is edited
     * in place by several tests.
     */
    private PhotoVaultApplication app;
    private BillingClientLifecycle billing;

    @Before
    public void setUp() {
        app = AppHost.start();
        billing = app.getBillingClientLifecycle();
    }

    @After
    public void restoreSingletons() {
        // First argument false keeps subscriptions shown (true hides them, see
        // configChangeReachesOpenScreensAndNotClosedOnes), and trial2 is the trial the other tests
        // expect the trial buttons to buy.
        ConfigAppManager.getInstance().updateConfig(false, "sub.yearly.trial2");
        // Clears the true set by premiumClosesBothScreensWithResultOk so it does not stay set for
        // the next test.
        billing.getPurchaseUpdateEvent().setValue(false);
        // Tests clear the map (67, 175), remove an entry (203) or fail the connection (158); in
        // any of these cases reconnect and wait until all four PlayStore products have details
        // again.
        if (billing.billingIsErrorConnect() || billing.getSkusWithSkuDetails().size() < 4) {
            billing.create();
            AppHost.idleUntil(() -> billing.getSkusWithSkuDetails().size() == 4);
        }
    }

    /**
     * Reads the expected price from the same map the screens display; a sku missing from the map
     * throws NullPointerException here.
     */
    private String price(String sku) {
        return billing.getSkusWithSkuDetails().get(sku).getPrice();
    }

    @Test
    public void upgradeScreenShowsPricesAndLaunchesEachProduct() {
        // Emptying the map before opening forces the screen to render its "..." placeholders,
        // which the next two asserts check.
        billing.getSkusWithSkuDetails().clear();
        ActivityController<UpgradePremiumActivity> controller = Robolectric.buildActivity(UpgradePremiumActivity.class).setup();
        UpgradePremiumActivity activity = controller.get();
        assertEquals("...", activity.binding.textviewPriceOnetime.getText().toString());
        assertEquals(activity.getString(R.string.price_trial, "..."), activity.binding.textviewPriceTrial.getText().toString());

        billing.create();
        // The map can be full before the screen has redrawn, so the wait also requires the trial
        // text to have lost its placeholder.
        AppHost.idleUntil(() -> billing.getSkusWithSkuDetails().size() == 4
                && !activity.binding.textviewPriceTrial.getText().toString().contains("..."));
        assertEquals(price("onetime"), activity.binding.textviewPriceOnetime.getText().toString());
        assertEquals(activity.getString(R.string.price_monthly, price("sub.monthly1")), activity.binding.textviewPriceMonthly.getText().toString());
        assertEquals(activity.getString(R.string.price_trial, price("sub.yearly.trial2")), activity.binding.textviewPriceTrial.getText().toString());

        activity.binding.btnTrial.performClick();
        assertEquals("sub.yearly.trial2", PlayStore.INSTANCE.getLastPurchaseSheetSku());
        activity.binding.btnMonthly.performClick();
        assertEquals("sub.monthly1", PlayStore.INSTANCE.getLastPurchaseSheetSku());
        activity.binding.btnOnetime.performClick();
        assertEquals("onetime", PlayStore.INSTANCE.getLastPurchaseSheetSku());

        // The configured trial id is bought when it is a known trial, else the default one.
        ConfigAppManager.getInstance().updateConfig(false, "sub.yearly.trial1");
        activity.binding.btnTrial.performClick();
        assertEquals("sub.yearly.trial1", PlayStore.INSTANCE.getLastPurchaseSheetSku());
        // sub.monthly1 has details but is not a trial, so the trial button ignores it and falls
        // back to trial2.
        ConfigAppManager.getInstance().updateConfig(false, "sub.monthly1");
        activity.binding.btnTrial.performClick();
        assertEquals("sub.yearly.trial2", PlayStore.INSTANCE.getLastPurchaseSheetSku());

        // Back press is expected not to finish the screen; only the close button does, with
        // slide_down as its exit animation.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.binding.btnClose.performClick();
        assertTrue(activity.isFinishing());
        assertEquals(R.anim.slide_down, shadowOf(activity).getPendingTransitionExitAnimationResourceId());
        AppHost.close(controller);
    }

    @Test
    public void optionsScreenSelectsTappedRowAndContinueBuysIt() {
        ActivityController<UpgradePremiumOptionsActivity> controller = Robolectric.buildActivity(UpgradePremiumOptionsActivity.class).setup();
        UpgradePremiumOptionsActivity activity = controller.get();
        assertEquals(price("onetime"), activity.binding.textviewPriceLifetime.getText().toString());
        assertEquals(activity.getString(R.string.price_monthly, price("sub.monthly1")), activity.binding.textviewPriceMonthly.getText().toString());
        assertEquals(activity.getString(R.string.price_trial, price("sub.yearly.trial2")), activity.binding.textviewPriceTrial.getText().toString());

        // Before any row is tapped, Continue buys trial2, so trial is the initial selection while
        // subscriptions are shown.
        activity.binding.btnContinue.performClick();
        assertEquals("sub.yearly.trial2", PlayStore.INSTANCE.getLastPurchaseSheetSku());

        // Tapping a row must restyle all three: the tapped row gets the filled background,
        // selected radio and white price, the others the border, empty radio and black price.
        activity.binding.btnMonthly.performClick();
        assertEquals(R.drawable.background_iap_fill_rounded, resId(activity.binding.layoutMonthly.getBackground()));
        assertEquals(R.drawable.background_iap_border_rounded, resId(activity.binding.layoutTrial.getBackground()));
        assertEquals(R.drawable.background_iap_border_rounded, resId(activity.binding.layoutLifetime.getBackground()));
        assertEquals(R.drawable.ic_round_selected, resId(activity.binding.imageRadioMonthly.getDrawable()));
        assertEquals(R.drawable.ic_round_empty, resId(activity.binding.imageRadioTrial.getDrawable()));
        assertEquals(Color.WHITE, activity.binding.textviewPriceMonthly.getCurrentTextColor());
        assertEquals(Color.BLACK, activity.binding.textviewPriceTrial.getCurrentTextColor());
        activity.binding.btnContinue.performClick();
        assertEquals("sub.monthly1", PlayStore.INSTANCE.getLastPurchaseSheetSku());

        activity.binding.btnLifetime.performClick();
        assertEquals(R.drawable.ic_round_selected, resId(activity.binding.imageRadioLifetime.getDrawable()));
        assertEquals(R.drawable.ic_round_empty, resId(activity.binding.imageRadioMonthly.getDrawable()));
        activity.binding.btnContinue.performClick();
        assertEquals("onetime", PlayStore.INSTANCE.getLastPurchaseSheetSku());

        activity.binding.btnTrial.performClick();
        activity.binding.btnContinue.performClick();
        assertEquals("sub.yearly.trial2", PlayStore.INSTANCE.getLastPurchaseSheetSku());

        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.binding.btnClose.performClick();
        assertTrue(activity.isFinishing());
        AppHost.close(controller);
    }

    @Test
    @Config(qualifiers = "h200dp")
    public void optionsSpacerIsNotNegativeOnShortScreenWithoutSubscriptions() {
        // true hides the subscription rows, leaving less content to fill the 200dp-high screen set
        // by the qualifier.
        ConfigAppManager.getInstance().updateConfig(true, "sub.yearly.trial2");
        ActivityController<UpgradePremiumOptionsActivity> controller = Robolectric.buildActivity(UpgradePremiumOptionsActivity.class).setup();
        // Runs pending main-looper work so that whatever sets the spacer height has run before its
        // layout params are read.
        shadowOf(Looper.getMainLooper()).idle();
        // The spacer must be exactly 0 here, not just non-negative.
        assertEquals(0, controller.get().binding.viewPadding.getLayoutParams().height);
        AppHost.close(controller);
    }

    /**
     * Robolectric records the resource id each drawable was inflated from, which lets the asserts
     * compare backgrounds and radio icons by id.
     */
    private static int resId(Drawable drawable) {
        return shadowOf(drawable).getCreatedFromResId();
    }

    @Test
    public void billingErrorDialogWordingFollowsConnectivityAndItsOkCloses() {
        // restoreSingletons reconnects afterwards whenever billingIsErrorConnect reports the
        // failure.
        AppHost.failBillingConnection(billing);

        ActivityController<UpgradePremiumActivity> online = Robolectric.buildActivity(UpgradePremiumActivity.class).setup();
        // With a network present, the dialog shows a title plus the server-error message.
        assertDialog(app.getString(R.string.toast_unexpected_error), app.getString(R.string.connect_server_error));
        okCloses(online);

        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        // With no active network, the same failure must switch to the check-internet message and
        // no title.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        ActivityController<UpgradePremiumActivity> offline = Robolectric.buildActivity(UpgradePremiumActivity.class).setup();
        assertDialog(null, app.getString(R.string.please_check_internet));
        okCloses(offline);

        // The options screen stays usable while details are cached, and asks only without them.
        ActivityController<UpgradePremiumOptionsActivity> cached = Robolectric.buildActivity(UpgradePremiumOptionsActivity.class).setup();
        Dialog latest = ShadowDialog.getLatestDialog();
        // The latest dialog may be null or the earlier one, already dismissed; either way nothing
        // may be showing.
        assertTrue(latest == null || !latest.isShowing());
        AppHost.close(cached);
        // Only with the map empty does the options screen ask, and then without a title even
        // though the network was just removed.
        billing.getSkusWithSkuDetails().clear();
        ActivityController<UpgradePremiumOptionsActivity> empty = Robolectric.buildActivity(UpgradePremiumOptionsActivity.class).setup();
        assertDialog(null, app.getString(R.string.connect_server_error));
        okCloses(empty);
    }

    /**
     * A null title accepts both a missing title view and an empty one; the title is looked up by
     * the appcompat alertTitle id.
     */
    private static void assertDialog(String title, String message) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(message, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        TextView titleView = dialog.findViewById(androidx.appcompat.R.id.alertTitle);
        if (title == null) {
            assertTrue(titleView == null || titleView.getText().length() == 0);
        } else {
            assertEquals(title, titleView.getText().toString());
        }
    }

    private static void okCloses(ActivityController<? extends Activity> controller) {
        // The cast needs the screen's dialog to be an androidx AlertDialog; its positive (OK)
        // button is tapped, and the wait lasts until the activity finishes.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.idleUntil(() -> controller.get().isFinishing());
        AppHost.close(controller);
    }

    @Test
    public void productWithoutDetailsGetsToastAndNoPurchaseFlow() {
        ActivityController<UpgradePremiumActivity> controller = Robolectric.buildActivity(UpgradePremiumActivity.class).setup();
        // Keeps the removed details so they can be restored at the end, since the map is shared
        // with later tests.
        SkuDetails onetime = billing.getSkusWithSkuDetails().remove("onetime");
        controller.get().binding.btnMonthly.performClick();
        controller.get().binding.btnOnetime.performClick();
        assertEquals(app.getString(R.string.please_check_internet), ShadowToast.getTextOfLatestToast());
        // Monthly still launched, and the onetime tap left the last sheet at sub.monthly1, which
        // shows no flow was started for onetime.
        assertEquals("sub.monthly1", PlayStore.INSTANCE.getLastPurchaseSheetSku());
        billing.getSkusWithSkuDetails().put("onetime", onetime);
        AppHost.close(controller);
    }

    @Test
    public void configChangeReachesOpenScreensAndNotClosedOnes() {
        ActivityController<UpgradePremiumActivity> upgrade = Robolectric.buildActivity(UpgradePremiumActivity.class).setup();
        ActivityController<UpgradePremiumOptionsActivity> options = Robolectric.buildActivity(UpgradePremiumOptionsActivity.class).setup();

        // Both screens are already open, so this checks that they follow the config live:
        // subscription block hidden, lifetime selected, and the trial row priced from the new
        // trial1 id.
        ConfigAppManager.getInstance().updateConfig(true, "sub.yearly.trial1");
        assertEquals(View.GONE, upgrade.get().binding.layoutSubscribe.getVisibility());
        assertEquals(View.GONE, options.get().binding.layoutSubscribe.getVisibility());
        assertEquals(View.GONE, options.get().binding.textviewSubscriptionInfo.getVisibility());
        assertEquals("onetime", options.get().getSkuSelected());
        assertEquals(options.get().getString(R.string.price_trial, price("sub.yearly.trial1")),
                options.get().binding.textviewPriceTrial.getText().toString());
        options.get().binding.btnContinue.performClick();
        assertEquals("onetime", PlayStore.INSTANCE.getLastPurchaseSheetSku());

        ConfigAppManager.getInstance().updateConfig(false, "sub.yearly.trial2");
        assertEquals(View.VISIBLE, upgrade.get().binding.layoutSubscribe.getVisibility());
        assertEquals(View.VISIBLE, options.get().binding.layoutSubscribe.getVisibility());

        // Once closed, the upgrade screen no longer reacts, so its block stays VISIBLE although
        // the config now hides subscriptions.
        AppHost.close(upgrade);
        ConfigAppManager.getInstance().updateConfig(true, "sub.yearly.trial2");
        assertEquals(View.VISIBLE, upgrade.get().binding.layoutSubscribe.getVisibility());
        AppHost.close(options);

        // Opened while subscriptions are disabled: lifetime is selected and the subscription block hidden.
        ActivityController<UpgradePremiumOptionsActivity> disabled = Robolectric.buildActivity(UpgradePremiumOptionsActivity.class).setup();
        assertEquals("onetime", disabled.get().getSkuSelected());
        assertEquals(View.GONE, disabled.get().binding.layoutSubscribe.getVisibility());
        assertEquals(View.GONE, disabled.get().binding.textviewSubscriptionInfo.getVisibility());
        AppHost.close(disabled);
    }

    @Test
    public void premiumClosesBothScreensWithResultOk() {
        ActivityController<UpgradePremiumActivity> upgrade = Robolectric.buildActivity(UpgradePremiumActivity.class).setup();
        ActivityController<UpgradePremiumOptionsActivity> options = Robolectric.buildActivity(UpgradePremiumOptionsActivity.class).setup();

        // A true purchase event must finish every open upgrade screen and hand back RESULT_OK.
        billing.getPurchaseUpdateEvent().setValue(true);
        AppHost.idleUntil(() -> upgrade.get().isFinishing() && options.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(upgrade.get()).getResultCode());
        assertEquals(Activity.RESULT_OK, shadowOf(options.get()).getResultCode());
        AppHost.close(upgrade);
        AppHost.close(options);
    }
}
