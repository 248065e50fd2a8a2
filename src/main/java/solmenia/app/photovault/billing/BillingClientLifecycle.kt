package solmenia.app.photovault.billing

import android.app.Activity
import android.app.Application
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.OnLifecycleEvent
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.SkuDetailsResponseListener
import com.android.billingclient.api.queryPurchasesAsync
import solmenia.app.photovault.helper.IAPHelper
import solmenia.app.photovault.utils.AnalyticsUtils
import solmenia.app.photovault.utils.Logger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers.IO
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Manages the Google Play Billing connection, the known SKU details and the purchase state,
 * following the lifecycle it observes.
 */
class BillingClientLifecycle private constructor(
    private val app: Application
) : LifecycleObserver,
    PurchasesUpdatedListener,
    BillingClientStateListener {

    /**
     * Set in create() on ON_CREATE. Any call that reaches billingClient before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var billingClient: BillingClient

    /**
     * Whether the user has premium; starts from the stored premium state.
     */
    val purchaseUpdateEvent =
        MutableLiveData(IAPHelper.getInstance().hasUpgradedPremium())

    /**
     * False until SKU details have been stored at least once.
     */
    val skuDetailsUpdateEvent = MutableLiveData(false)

    private var billingErrorConnect: Boolean = false

    fun billingIsErrorConnect(): Boolean {
        return billingErrorConnect
    }

    val skusWithSkuDetails = mutableMapOf<String, SkuDetails>()

    companion object {
        private const val TAG = "BillingLifecycle"

        private val INAPP_SKUS =
            listOf("onetime")

        private val SUBS_SKUS =
            listOf(
                "sub.monthly",
                "sub.monthly1",
                "sub.yearly.trial2",
                "sub.yearly.trial1",
                "sub.yearly.trial2",
                "sub.yearly.trial3",
            )

        val TRIAL_SUBS_SKUS =
            listOf(
                "sub.yearly.trial2",
                "sub.yearly.trial1",
                "sub.yearly.trial2",
                "sub.yearly.trial3",
            )

        @Volatile
        private var INSTANCE: BillingClientLifecycle? = null

        // Double-checked locking: @Volatile makes a published INSTANCE visible to other threads.
        // After the first call, the app argument is ignored.
        fun getInstance(app: Application): BillingClientLifecycle =
            INSTANCE ?: synchronized(this) {
                INSTANCE ?: BillingClientLifecycle(app).also { INSTANCE = it }
            }
    }

    /**
     * Extra minutes added to the reconnect delay. It only grows, by 5 per retry, and nothing here
     * resets it, not even a successful setup.
     */
    private var countTryConnect = 0L

    /**
     * Creates the [BillingClient] from the application context and starts connecting to
     * Google Play Billing.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun create() {
        Logger.e(TAG, "ON_CREATE")
        billingErrorConnect = false
        // The application context keeps this process-wide singleton from holding on to an
        // Activity.
        billingClient = BillingClient.newBuilder(app.applicationContext)
            .setListener(this)
            .enablePendingPurchases()
            .build()
        CoroutineScope(Job() + IO).launch { connectToPlayBillingService() }
    }

    /**
     * Closes the connection of the [BillingClient] if it is ready.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun destroy() {
        Logger.e(TAG, "ON_DESTROY")
        // endConnection() is called only on a ready client. A later ON_CREATE builds a new client.
        if (billingClient.isReady) {
            Logger.d(TAG, "BillingClient can only be used once -- closing connection")
            // BillingClient can only be used once.
            // After calling endConnection(), we must create a new BillingClient.
            billingClient.endConnection()
        }
    }

    fun isSubscriptionSupported(): Boolean {
        val billingResult = billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS)
        var result = false

        // On SERVICE_DISCONNECTED a reconnect is started, but this call still returns false.
        when (billingResult.responseCode) {
            BillingResponseCode.SERVICE_DISCONNECTED -> {
                connectToPlayBillingService()
            }
            BillingResponseCode.OK -> {
                result = true
            }
            else -> {
                Logger.e(TAG, "isSubscriptionSupported() error: " + billingResult.debugMessage)
            }
        }
        return result
    }

    /**
     * Launches the billing flow for the given SKU and logs the outcome.
     */
    fun launchBillingFlow(activity: Activity, skuDetails: SkuDetails) {
        val billingParams = BillingFlowParams.newBuilder()
            .setSkuDetails(skuDetails)
            .build()

        val billingResult = billingClient.launchBillingFlow(activity, billingParams)

        if (billingResult.responseCode == BillingResponseCode.OK) {
            // Only these three SKUs are logged on a successful launch. Other SKUs log no event.
            when (skuDetails.sku) {
                "onetime" -> {
                    AnalyticsUtils.logEventFirebaseAnalytics("zz_launch_billing_onetime")
                }

                "sub.monthly" -> {
                    AnalyticsUtils.logEventFirebaseAnalytics("zz_launch_billing_monthly")
                }

                "sub.yearly.trial2" -> {
                    AnalyticsUtils.logEventFirebaseAnalytics("zz_launch_billing_yearly_trial")
                }
            }
        } else {
            AnalyticsUtils.logEventFirebaseAnalytics("zz_launch_billing_failed")
        }
    }

    /**
     * Once the connection to Play Billing is established, queries the SKU details and the
     * existing purchases; otherwise marks the connection as failed.
     */
    override fun onBillingSetupFinished(billingResult: BillingResult) {
        Logger.e(TAG, "onBillingSetupFinished: " + billingResult.responseCode + " " + billingResult.debugMessage)
        if (billingResult.responseCode == BillingResponseCode.OK) {
            // The billing client is ready. You can query purchases here.
            CoroutineScope(Job() + IO).launch {
                querySkuDetailsAsync(BillingClient.SkuType.INAPP, INAPP_SKUS)
                querySkuDetailsAsync(BillingClient.SkuType.SUBS, SUBS_SKUS)
                queryPurchasesAsync()
            }
        } else {
            // This stays true until the next create(). A later successful setup does not clear it.
            billingErrorConnect = true
        }
    }

    /**
     * Called by the Billing Library when new purchases are detected.
     */
    override fun onPurchasesUpdated(
        billingResult: BillingResult,
        purchases: MutableList<Purchase>?
    ) {
        Logger.d(TAG, "onPurchasesUpdated: " + billingResult.responseCode + " " + billingResult.debugMessage)

        when (billingResult.responseCode) {
            BillingResponseCode.OK -> {
                // Process the purchases reported by this update
                purchases?.let { processPurchases(it.toSet()) }
            }
            BillingResponseCode.USER_CANCELED -> {
                Logger.e(TAG, "onPurchasesUpdated: User canceled the purchase")
            }
            BillingResponseCode.ITEM_ALREADY_OWNED -> {
                Logger.e(TAG, "onPurchasesUpdated: The user already owns this item")
                // Re-querying picks up the item the user already owns, so its purchase gets
                // processed like a new one.
                queryPurchasesAsync()
            }
            BillingResponseCode.DEVELOPER_ERROR -> {
                Logger.e(
                    TAG,
                    "onPurchasesUpdated: Developer error means that Google Play " +
                        "does not recognize the configuration. If you are just getting started, " +
                        "make sure you have configured the application correctly in the " +
                        "Google Play Console. The SKU product ID must match and the APK you " +
                        "are using must be signed with release keys."
                )
            }
            BillingResponseCode.SERVICE_DISCONNECTED -> {
                connectToPlayBillingService()
            }
        }
    }

    /**
     * Processes the given purchases on a background coroutine.
     */
    fun processPurchases(purchasesResult: Set<Purchase>, showToast: Boolean = false) {
        CoroutineScope(Job() + IO).launch {
            processPurchasesCoroutine(purchasesResult, this@BillingClientLifecycle, showToast)
        }
    }

    /**
     * Acknowledges every purchase in the list that is not acknowledged yet.
     */
    fun acknowledgeNonConsumablePurchasesAsync(nonConsumables: List<Purchase>) {
        nonConsumables.forEach { purchase ->
            if (!purchase.isAcknowledged) {
                val params = AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(purchase.purchaseToken)
                val ackPurchaseListener = AcknowledgePurchaseResponseListener { billingResult ->
                    if (billingResult.responseCode != BillingResponseCode.OK) {
                        Logger.e(TAG, "acknowledgeNonConsumablePurchasesAsync response is ${billingResult.debugMessage}")
                    }
                }
                billingClient.acknowledgePurchase(params.build(), ackPurchaseListener)
            }
        }
    }

    /**
     * Verifies that the purchase was signed correctly for this developer's public key.
     * Returns false if the verification fails with an exception.
     */
    fun isSignatureValid(purchase: Purchase): Boolean {
        // Any exception during verification makes the purchase count as invalid.
        return try {
            Security.verifyPurchase(
                Security.BASE_64_ENCODED_PUBLIC_KEY,
                purchase.originalJson,
                purchase.signature
            )
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    /**
     * Query Google Play Billing for existing in-app and, if supported, subscription purchases
     * and process them.
     */
    fun queryPurchasesAsync(showToast: Boolean = false) {
        CoroutineScope(Job() + IO).launch {
            Logger.e(TAG, "queryPurchasesAsync called")

            // Both result lists are gathered into one set and processed together in a single call.
            val purchases = HashSet<Purchase>()

            val inappResult = billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP)
            Logger.e(TAG, "queryPurchasesAsync INAPP results: ${inappResult.purchasesList.size}")

            purchases.addAll(inappResult.purchasesList)

            // Without subscription support, only the in-app purchases are processed. The check may
            // also start a reconnect.
            if (!isSubscriptionSupported()) {
                processPurchases(purchases, showToast)
                return@launch
            }

            // Query for existing subscription products that have been purchased.
            val subsResult = billingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS)
            purchases.addAll(subsResult.purchasesList)

            Logger.e(TAG, "queryPurchasesAsync SUBS results: ${subsResult.purchasesList.size}")
            processPurchases(purchases, showToast)
        }
    }

    /**
     * Query Google Play Billing for the list of SKUs provided.
     * @param skuType Billing API type of the SKUs (subs or inapp).
     * @param skusList SKUs to query, provided as a list.
     */
    fun querySkuDetailsAsync(
        skuType: String,
        skusList: List<String>
    ) {
        val params = SkuDetailsParams.newBuilder()
            .setSkusList(skusList)
            .setType(skuType)
            .build()
        Logger.e(TAG, "querySkuDetailsAsync for $skuType")

        val skuDetailsListener = SkuDetailsResponseListener { billingResult, skuDetailsList ->
            if (billingResult.responseCode != BillingResponseCode.OK) {
                Logger.e(TAG, billingResult.debugMessage)
                return@SkuDetailsResponseListener
            } else {
                // An OK response with no details is counted as a price-load failure. The stored
                // map and skuDetailsUpdateEvent are left unchanged.
                if (skuDetailsList.orEmpty().isEmpty()) {
                    AnalyticsUtils.logEventFirebaseAnalytics(
                        "zz_load_price_failed"
                    )
                    return@SkuDetailsResponseListener
                }
            }
            // The listener may run on a different thread from the readers of the map, so writes
            // are guarded by the map's own lock.
            synchronized(skusWithSkuDetails) {
                skuDetailsList?.forEach { skuDetails ->
                    skusWithSkuDetails[skuDetails.sku] = skuDetails
                }
                // postValue works from any thread. This fires once per successful non-empty query,
                // so up to twice after each setup.
                skuDetailsUpdateEvent.postValue(true)
            }
        }

        billingClient.querySkuDetailsAsync(params, skuDetailsListener)
    }

    /**
     * Starts a connection to Google Play Billing unless the client is already ready.
     * @return [true] if a connection was started and [false] if the client was already ready
     */
    fun connectToPlayBillingService(): Boolean {
        Logger.e(TAG, "connectToPlayBillingService")
        if (!billingClient.isReady) {
            // The outcome arrives later in onBillingSetupFinished or onBillingServiceDisconnected,
            // not in this return value.
            billingClient.startConnection(this)
            return true
        }
        return false
    }

    override fun onBillingServiceDisconnected() {
        Logger.e(TAG, "onBillingServiceDisconnected")
        // Retry later; each retry extends the delay by five more minutes
        Handler(Looper.getMainLooper()).postDelayed({
            // A failure while launching the retry coroutine is printed and not rescheduled.
            try {
                CoroutineScope(Job() + IO).launch {
                    connectToPlayBillingService()
                    // The counter grows after the reconnect attempt has been started, so only the
                    // following disconnect waits longer.
                    countTryConnect += 5
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }, (5 + countTryConnect) * 60 * 1000)
    }
}
