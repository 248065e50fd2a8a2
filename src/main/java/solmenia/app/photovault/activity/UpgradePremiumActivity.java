/*
 * Shows the premium upgrade screen. It fills three price labels from the billing client's product
 * details, keeps them current through the client's update event, and starts a purchase for the
 * option tapped. onCreate sets things up in a fixed order: binding, billing client, config
 * observer, layout sizing, placeholder prices, current prices, then observers. That order lets
 * prices that are already loaded show at once, and later loads overwrite them. A purchase update
 * that reports an upgrade closes the screen with RESULT_OK, while a failed billing connection
 * shows a dialog whose OK button finishes it.
 */
package solmenia.app.photovault.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.billingclient.api.SkuDetails;

import solmenia.app.photovault.R;
import solmenia.app.photovault.application.PhotoVaultApplication;
import solmenia.app.photovault.billing.BillingClientLifecycle;
import solmenia.app.photovault.databinding.ActivityUpgradePremiumBinding;
import solmenia.app.photovault.helper.ConfigAppManager;
import solmenia.app.photovault.helper.DialogHelper;
import solmenia.app.photovault.interfaces.ConfigAppRepositoryObserver;
import solmenia.app.photovault.observable.ConfigAppRepository;
import solmenia.app.photovault.utils.AnalyticsUtils;
import solmenia.app.photovault.utils.ConnectionLiveData;
import solmenia.app.photovault.utils.Utils;

import java.util.Map;

public class UpgradePremiumActivity extends BaseActivity implements ConfigAppRepositoryObserver, View.OnClickListener {

    /**
     * Set first in onCreate, before the config observer is registered, so onConfigChanged never
     * finds it unset.
     */
    public ActivityUpgradePremiumBinding binding;
    /**
     * Shared billing client taken from the application; its product map feeds both showPrices and
     * launchBillingFlow.
     */
    public BillingClientLifecycle billingClientLifecycle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = ActivityUpgradePremiumBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        billingClientLifecycle = ((PhotoVaultApplication) getApplication()).getBillingClientLifecycle();

        ConfigAppRepository.getInstance().registerObserver(this);

        setupView();

        // Placeholders shown until product details arrive; showPrices leaves a label untouched
        // when its product is missing from the map, and an empty map changes nothing.
        binding.textviewPriceOnetime.setText("...");
        binding.textviewPriceMonthly.setText(getString(R.string.price_monthly, "..."));
        binding.textviewPriceTrial.setText(getString(R.string.price_trial, "..."));

        // Prices already cached by the billing client show at once; subscribeUI then redraws them
        // whenever new details load.
        showPrices(billingClientLifecycle.getSkusWithSkuDetails());
        subscribeUI();

        //if billingIsErrorConnect is true, need show dialog error alert
        if (billingClientLifecycle.billingIsErrorConnect()) {
            ConnectionLiveData connectionLiveData = new ConnectionLiveData(this);
            String title = null;
            String content;
            // Online, the failure lies with the billing server, so a title is shown; offline,
            // title stays null and only the check-internet text appears.
            if (connectionLiveData.isConnected()) {
                title = getString(R.string.toast_unexpected_error);
                content = getString(R.string.connect_server_error);
            } else {
                content = getString(R.string.please_check_internet);
            }

            // No negative label is passed, so OK is the only way out of this dialog, and it closes
            // the whole screen because back presses are ignored below.
            DialogHelper.getInstance().show(this, title, content, getString(R.string.ok), null,
                    new DialogHelper.DialogCallback() {
                        @Override
                        public void onPositiveActionHandler() {
                            finish();
                        }

                        @Override
                        public void onNegativeActionHandler() {

                        }
                    });
        }

        AnalyticsUtils.logEventFirebaseAnalytics("Open_Upgrade_Activity");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Pairs with the registration in onCreate so the repository stops calling back into this
        // destroyed screen.
        ConfigAppRepository.getInstance().removeObserver(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        try {
            // Refreshes purchases each time the screen comes back to the front; any exception is
            // printed and ignored so resuming never crashes the screen.
            billingClientLifecycle.queryPurchasesAsync(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Back presses are swallowed, so the screen closes only through the close button, the error
     * dialog or a finished purchase.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    public void onConfigChanged() {
        // Posts to the main thread because views may only be changed there, and the repository's
        // callback thread is not guaranteed.
        runOnUiThread(() -> {
            binding.layoutSubscribe.setVisibility(ConfigAppManager.getInstance().isDisableSubscribe() ? View.GONE : View.VISIBLE);
        });
    }

    public final void setupView() {
        //set subscribe view
        binding.layoutSubscribe.setVisibility(ConfigAppManager.getInstance().isDisableSubscribe() ? View.GONE : View.VISIBLE);

        // Runs after every layout pass: the padding view takes the content height left over once
        // the close bar, reasons and buttons are measured. Example: 900 px content minus 80, 500
        // and 250 leaves 70 px. If 25 dp comes to 50 px, the floor does not apply. With subscribe
        // disabled, another 15 dp (say 30 px) is taken off, giving 40 px.
        binding.layoutContent.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            int height = binding.layoutContent.getMeasuredHeight() - binding.layoutClose.getMeasuredHeight() -
                    binding.layoutReasons.getMeasuredHeight() - binding.layoutButtons.getMeasuredHeight();
            height = Math.max(height, (int) Utils.convertDpToPixel(25, getApplicationContext()));
            if (ConfigAppManager.getInstance().isDisableSubscribe()) {
                height = height - (int) Utils.convertDpToPixel(15, getApplicationContext());
            }

            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) binding.viewPadding.getLayoutParams();
            // Only a new height is set: setting the params asks for another layout pass, which would
            // run this listener again without end.
            if (params.height != height) {
                params.height = height;
                binding.viewPadding.setLayoutParams(params);
            }
        });
    }

    public final void subscribeUI() {
        // The event's value is ignored; each event redraws every label from the client's whole
        // current map.
        billingClientLifecycle.getSkuDetailsUpdateEvent().observe(this, detailsLoaded -> showPrices(billingClientLifecycle.getSkusWithSkuDetails()));

        // Only a true value closes the screen; false leaves it open for another choice.
        billingClientLifecycle.getPurchaseUpdateEvent().observe(this, hasUpgraded -> {
            if (hasUpgraded) {
                close();
            }
        });
    }

    public final void showPrices(Map<String, SkuDetails> skusWithSkuDetails) {
        // Locks on the map itself while iterating, so another thread holding the same lock cannot
        // change it mid-loop.
        synchronized (skusWithSkuDetails) {
            for (Map.Entry<String, SkuDetails> entry : skusWithSkuDetails.entrySet()) {
                String skuId = entry.getKey();
                SkuDetails skuDetail = entry.getValue();

                // The trial id comes from ConfigAppManager rather than a fixed string, so it is
                // matched in default; any other id in the map is skipped.
                switch (skuId) {
                    case "onetime":
                        binding.textviewPriceOnetime.setText(skuDetail.getPrice());
                        break;
                    case "sub.monthly1":
                        binding.textviewPriceMonthly.setText(getString(R.string.price_monthly, skuDetail.getPrice()));
                        break;
                    default:
                        //show price trial
                        if (ConfigAppManager.getInstance().getTrialSubscriptionId().equals(skuId)) {
                            binding.textviewPriceTrial.setText(getString(R.string.price_trial, skuDetail.getPrice()));
                        }
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();

        if (viewId == R.id.btn_close) {
            finish();
            overridePendingTransition(R.anim.stay, R.anim.slide_down);
        } else if (viewId == R.id.btn_trial) {
            //check valid sub id
            if (BillingClientLifecycle.Companion.getTRIAL_SUBS_SKUS().contains(ConfigAppManager.getInstance().getTrialSubscriptionId())) {
                launchBillingFlow(ConfigAppManager.getInstance().getTrialSubscriptionId());
            } else {
                launchBillingFlow("sub.yearly.trial2");
            }

            AnalyticsUtils.logEventFirebaseAnalytics("Tap_Start_Yearly_Trial");
        } else if (viewId == R.id.btn_monthly) {
            launchBillingFlow("sub.monthly1");
            AnalyticsUtils.logEventFirebaseAnalytics("Tap_Upgrade_Monthly");
        } else if (viewId == R.id.btn_onetime) {
            launchBillingFlow("onetime");
            AnalyticsUtils.logEventFirebaseAnalytics("Tap_Upgrade_Onetime");
        }
    }

    public final void launchBillingFlow(String skuID) {
        // Details exist only for products the billing client has loaded. A missing entry, for
        // example when the store could not be reached, shows the check-internet toast instead of a
        // purchase sheet.
        SkuDetails skuDetails = billingClientLifecycle.getSkusWithSkuDetails().get(skuID);
        if (skuDetails != null) {
            billingClientLifecycle.launchBillingFlow(this, skuDetails);

            AnalyticsUtils.logEventFirebaseAnalytics("zz_launch_billing_called");
        } else {
            AnalyticsUtils.logEventFirebaseAnalytics("zz_launch_billing_failed");

            Toast.makeText(getApplicationContext(), getString(R.string.please_check_internet), Toast.LENGTH_SHORT).show();
        }
    }

    public final void close() {
        // RESULT_OK tells the opener that the user upgraded; leaving through the close button
        // returns the default cancelled result instead.
        setResult(RESULT_OK, new Intent());
        finish();
        overridePendingTransition(R.anim.stay, R.anim.slide_down);
    }
}
