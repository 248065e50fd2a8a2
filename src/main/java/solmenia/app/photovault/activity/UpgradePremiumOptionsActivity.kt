/*
 * Shows the premium purchase screen, where the user picks a trial subscription, a monthly
 * subscription or a one-time purchase, then starts the billing flow for that choice. The chosen
 * key is kept in `skuSelected`, and the Continue button passes it to the shared
 * `BillingClientLifecycle`. Prices come from that object's `skusWithSkuDetails` map and are
 * redrawn on every SKU update event and every remote config change. A config flag can hide the
 * subscription rows and force the one-time option. A completed upgrade closes the screen with
 * `RESULT_OK`.
 */
package solmenia.app.photovault.activity

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.android.billingclient.api.SkuDetails
import solmenia.app.photovault.R
import solmenia.app.photovault.application.PhotoVaultApplication
import solmenia.app.photovault.billing.BillingClientLifecycle
import solmenia.app.photovault.databinding.ActivityUpgradePremiumOptionsBinding
import solmenia.app.photovault.helper.ConfigAppManager
import solmenia.app.photovault.helper.DialogHelper
import solmenia.app.photovault.interfaces.ConfigAppRepositoryObserver
import solmenia.app.photovault.observable.ConfigAppRepository
import solmenia.app.photovault.utils.AnalyticsUtils
import solmenia.app.photovault.utils.Utils
import kotlin.math.max

class UpgradePremiumOptionsActivity : AppCompatActivity(), ConfigAppRepositoryObserver {

    lateinit var binding: ActivityUpgradePremiumOptionsBinding
    lateinit var billingClientLifecycle: BillingClientLifecycle
    /**
     * Key looked up in `skusWithSkuDetails` when Continue is tapped. It starts as the default
     * trial key, and becomes "onetime" when subscriptions are disabled or the lifetime row is
     * tapped.
     */
    var skuSelected = "sub.yearly.trial2"

    override fun onBackPressed() {
        // Back navigation is intentionally ignored; the close button is the only way out.
    }

    /**
     * Runs `runOnUiThread` so the repository can call it from any thread. It repeats the
     * config-dependent part of `setupView`, and it reads `binding` and `billingClientLifecycle`,
     * so both must be set before the observer is registered.
     */
    override fun onConfigChanged() {
        runOnUiThread {
            if(ConfigAppManager.getInstance().isDisableSubscribe) {
                skuSelected = "onetime"
                binding.layoutLifetime.background = ContextCompat.getDrawable(this, R.drawable.background_iap_fill_rounded)
                binding.imageRadioLifetime.setImageResource(R.drawable.ic_round_selected)
            }
            binding.layoutSubscribe.visibility = if(ConfigAppManager.getInstance().isDisableSubscribe) View.GONE else View.VISIBLE
            binding.textviewSubscriptionInfo.visibility = if(ConfigAppManager.getInstance().isDisableSubscribe) View.GONE else View.VISIBLE
            // Prices are redrawn because the config may have changed `trialSubscriptionId`, which
            // decides which map entry fills the trial row.
            showPrices(billingClientLifecycle.skusWithSkuDetails)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityUpgradePremiumOptionsBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // The BillingClientLifecycle is shared through the application.
        billingClientLifecycle = (application as PhotoVaultApplication).billingClientLifecycle

        // Registration comes after `binding` and `billingClientLifecycle` are assigned, since a
        // config callback may arrive at any time after this and touches both.
        ConfigAppRepository.getInstance().registerObserver(this)
        setupView()

            // Display current subscription/sale prices once they've been fetched from Play.
            // placeholder prices until then
            binding.textviewPriceLifetime.text = "..."
            binding.textviewPriceMonthly.text = getString(R.string.price_monthly, "...")
            binding.textviewPriceTrial.text = getString(R.string.price_trial, "...")

        // Any details already cached replace the placeholders right away. Rows whose key is not in
        // the map keep showing "...".
        showPrices(billingClientLifecycle.skusWithSkuDetails)
        setupListeners()
        subscribeUI()

        // The error dialog appears only when the connection failed and nothing is cached. With
        // cached details the screen stays usable despite the error, and tapping OK finishes the
        // activity.
        if(billingClientLifecycle.billingIsErrorConnect()) {
            if (billingClientLifecycle.skusWithSkuDetails.isEmpty()) {
                DialogHelper.getInstance().show(
                    this,
                    null,
                    getString(R.string.connect_server_error), getString(R.string.ok), null,
                    object : DialogHelper.DialogCallback {
                        override fun onPositiveActionHandler() {
                            finish()
                        }

                        override fun onNegativeActionHandler() {
                        }
                    })
            }
        }
        AnalyticsUtils.logEventFirebaseAnalytics("zz_open_upgrade_activity")
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters from the repository singleton, so it stops calling back into this destroyed
        // activity and its binding.
        ConfigAppRepository.getInstance().removeObserver(this)
    }

    override fun onResume() {
        super.onResume()
        try {
            // Purchases are queried again on every resume, so a purchase made while the screen was
            // paused is picked up. Any exception is only printed so that resuming continues.
            billingClientLifecycle.queryPurchasesAsync(false)
        }catch (ex:Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * The result is set before `finish()` so the caller receives `RESULT_OK`. The transition
     * override follows `finish()` so it applies to the exit animation.
     */
    fun close() {
        setResult(RESULT_OK)
        finish()
        overridePendingTransition(R.anim.stay, R.anim.slide_down)
    }

    /**
     * The details are null when Play has not returned them for this key yet, for example after a
     * failed connection. In that case an analytics event and a toast replace the purchase flow.
     */
    fun launchBillingFlow(sku: String) {
        val skuDetails = billingClientLifecycle.skusWithSkuDetails[sku]
        if (skuDetails != null) {
            billingClientLifecycle.launchBillingFlow(this, skuDetails)
            AnalyticsUtils.logEventFirebaseAnalytics("zz_launch_billing_called")
        } else {
            AnalyticsUtils.logEventFirebaseAnalytics("zz_billing_skudetails_error")
            Toast.makeText(applicationContext,getString(R.string.please_check_internet), Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Each option button sets the full look of all three rows, filled background and white for the
     * tapped row and border and black for the others. Because of this, the previous selection is
     * cleared no matter which row it was.
     */
    fun setupListeners() {
        binding.btnClose.setOnClickListener {
            close()
        }
        binding.btnTrial.setOnClickListener {
            binding.layoutTrial.background =
                ContextCompat.getDrawable(this, R.drawable.background_iap_fill_rounded)
            binding.layoutMonthly.background =
                ContextCompat.getDrawable(this, R.drawable.background_iap_border_rounded)
            binding.layoutLifetime.background =
                ContextCompat.getDrawable(this, R.drawable.background_iap_border_rounded)

            binding.imageRadioTrial.setImageResource(R.drawable.ic_round_selected)
            binding.imageRadioTrial.setColorFilter(Color.WHITE)
            binding.imageRadioMonthly.setImageResource(R.drawable.ic_round_empty)
            binding.imageRadioMonthly.setColorFilter(Color.BLACK)
            binding.imageRadioLifetime.setImageResource(R.drawable.ic_round_empty)
            binding.imageRadioLifetime.setColorFilter(Color.BLACK)

            binding.textviewTrial.setTextColor(Color.WHITE)
            binding.textviewPriceTrial.setTextColor(Color.WHITE)

            binding.textviewMonthly.setTextColor(Color.BLACK)
            binding.textviewPriceMonthly.setTextColor(Color.BLACK)

            binding.textviewLifetime.setTextColor(Color.BLACK)
            binding.textviewPriceLifetime.setTextColor(Color.BLACK)
            AnalyticsUtils.logEventFirebaseAnalytics("zz_tap_start_yearly_trial")
            // The remote trial id is used only if it appears in `TRIAL_SUBS_SKUS`. For example, an
            // id missing from that list falls back to "sub.yearly.trial2".
            skuSelected = if (BillingClientLifecycle.TRIAL_SUBS_SKUS.contains(ConfigAppManager.getInstance().trialSubscriptionId)) {
                ConfigAppManager.getInstance().trialSubscriptionId
            } else {
                "sub.yearly.trial2"
            }
        }
        binding.btnMonthly.setOnClickListener {
            binding.layoutTrial.background =
                ContextCompat.getDrawable(this, R.drawable.background_iap_border_rounded)
            binding.layoutMonthly.background =
                ContextCompat.getDrawable(this, R.drawable.background_iap_fill_rounded)
            binding.layoutLifetime.background =
                ContextCompat.getDrawable(this, R.drawable.background_iap_border_rounded)

            binding.imageRadioTrial.setImageResource(R.drawable.ic_round_empty)
            binding.imageRadioTrial.setColorFilter(Color.BLACK)
            binding.imageRadioMonthly.setImageResource(R.drawable.ic_round_selected)
            binding.imageRadioMonthly.setColorFilter(Color.WHITE)
            binding.imageRadioLifetime.setImageResource(R.drawable.ic_round_empty)
            binding.imageRadioLifetime.setColorFilter(Color.BLACK)

            binding.textviewTrial.setTextColor(Color.BLACK)
            binding.textviewPriceTrial.setTextColor(Color.BLACK)

            binding.textviewMonthly.setTextColor(Color.WHITE)
            binding.textviewPriceMonthly.setTextColor(Color.WHITE)

            binding.textviewLifetime.setTextColor(Color.BLACK)
            binding.textviewPriceLifetime.setTextColor(Color.BLACK)

            AnalyticsUtils.logEventFirebaseAnalytics("zz_tap_upgrade_monthly")
            skuSelected = "sub.monthly1"
        }
        binding.btnLifetime.setOnClickListener {
            binding.layoutTrial.background =
                ContextCompat.getDrawable(this, R.drawable.background_iap_border_rounded)
            binding.layoutMonthly.background =
                ContextCompat.getDrawable(this, R.drawable.background_iap_border_rounded)
            binding.layoutLifetime.background =
                ContextCompat.getDrawable(this, R.drawable.background_iap_fill_rounded)

            binding.imageRadioTrial.setImageResource(R.drawable.ic_round_empty)
            binding.imageRadioTrial.setColorFilter(Color.BLACK)
            binding.imageRadioMonthly.setImageResource(R.drawable.ic_round_empty)
            binding.imageRadioMonthly.setColorFilter(Color.BLACK)
            binding.imageRadioLifetime.setImageResource(R.drawable.ic_round_selected)
            binding.imageRadioLifetime.setColorFilter(Color.WHITE)

            binding.textviewTrial.setTextColor(Color.BLACK)
            binding.textviewPriceTrial.setTextColor(Color.BLACK)

            binding.textviewMonthly.setTextColor(Color.BLACK)
            binding.textviewPriceMonthly.setTextColor(Color.BLACK)

            binding.textviewLifetime.setTextColor(Color.WHITE)
            binding.textviewPriceLifetime.setTextColor(Color.WHITE)
            AnalyticsUtils.logEventFirebaseAnalytics("zz_tap_upgrade_onetime")
            skuSelected = "onetime"
        }
        // Buys whatever `skuSelected` holds at tap time, including the "onetime" value forced by
        // `setupView` or `onConfigChanged`.
        binding.btnContinue.setOnClickListener {
            AnalyticsUtils.logEventFirebaseAnalytics("zz_tap_continue_iap")
            launchBillingFlow(skuSelected)
        }
    }

    /**
     * The spacer listener below runs on every global layout pass, not once. It sizes `viewPadding`
     * to the room left in the content plus 65dp after the close, reasons and buttons blocks, with
     * a 40dp floor.
     */
    fun setupView() {
        if(ConfigAppManager.getInstance().isDisableSubscribe) {
            skuSelected = "onetime"
            binding.layoutLifetime.background = ContextCompat.getDrawable(this, R.drawable.background_iap_fill_rounded)
            binding.imageRadioLifetime.setImageResource(R.drawable.ic_round_selected)
        }
        binding.layoutSubscribe.visibility = if(ConfigAppManager.getInstance().isDisableSubscribe) View.GONE else View.VISIBLE
        binding.textviewSubscriptionInfo.visibility = if(ConfigAppManager.getInstance().isDisableSubscribe) View.GONE else View.VISIBLE
        binding.layoutContent.viewTreeObserver.addOnGlobalLayoutListener {
            // Worked example at 1px per dp: content 600 + 65 = 665, and minus close 50, reasons
            // 300 and buttons 200 gives 115, which is kept over the 40 floor. With subscriptions
            // disabled the result is 115 - 95 = 20. If h is 40, the result is max(-55, 0) = 0.
            val height = binding.layoutContent.measuredHeight +
                    Utils.convertDpToPixel(65f, applicationContext).toInt()
            val heightClose = binding.layoutClose.measuredHeight
            val heightReasons = binding.layoutReasons.measuredHeight
            val heightButtons = binding.layoutButtons.measuredHeight
            val h =
                max(height - heightClose - heightReasons - heightButtons, Utils.convertDpToPixel(40f, applicationContext).toInt())
            val params = binding.viewPadding.layoutParams as LinearLayout.LayoutParams
            // When subscriptions are disabled the subscribe block is hidden, so 95dp is taken off
            // the spacer. This subtraction happens after the 40dp floor, so it is clamped at 0.
            val oldHeight = params.height
            if(ConfigAppManager.getInstance().isDisableSubscribe) {
                params.height = max(h - Utils.convertDpToPixel(95f, applicationContext).toInt(), 0)
            } else {
                params.height = h
            }
            // Only a new height is set: setting the params asks for another layout pass, which would
            // run this listener again without end.
            if (params.height != oldHeight) {
                binding.viewPadding.layoutParams = params
            }
        }
    }

    /**
     * Locks on the map object itself while copying it, so the loop works on a snapshot even if the
     * billing side changes the map. Keys are checked in order "onetime", "sub.monthly1", then the
     * current config trial id, and any other key is ignored.
     */
    fun showPrices(skusWithSkuDetails: Map<String, SkuDetails>) {
        synchronized(skusWithSkuDetails) {
            val prices = skusWithSkuDetails.toMutableMap()
            prices.forEach {
                if (it.key == "onetime") {
                    binding.textviewPriceLifetime.text = it.value.price
                } else if (it.key == "sub.monthly1") {
                    binding.textviewPriceMonthly.text = getString(R.string.price_monthly, it.value.price)
                } else if (ConfigAppManager.getInstance().trialSubscriptionId == it.key) {
                    binding.textviewPriceTrial.text = getString(R.string.price_trial, it.value.price)
                }
            }
        }
    }

    /**
     * Refreshes the prices when new [SkuDetails] arrive and closes the screen once a purchase upgraded the user.
     */
    fun subscribeUI() {
        // Observing with `this` as lifecycle owner means callbacks arrive only while the activity
        // is active and stop after it is destroyed. The event value is ignored, and the current
        // map is read instead.
        billingClientLifecycle.skuDetailsUpdateEvent.observe(this, {
            showPrices(billingClientLifecycle.skusWithSkuDetails)
        })

        // Observe item purchased events
        billingClientLifecycle.purchaseUpdateEvent.observe(this, { hasUpgraded ->
            if (hasUpgraded) {
                // A false value leaves the screen open. Only a true upgrade closes it through
                // `close()`, which also returns `RESULT_OK`.
                close()
            }
        })
    }
}
