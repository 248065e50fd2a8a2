/*
 * Stand-in for the Play Billing client (com.android.billingclient:billing and its ktx extension). The
 * client library works only through the Play Store's billing service, which is not rebuilt here: this
 * plain client talks to PlayStore, the store's stand-in beside it, and answers on the main thread as
 * the library does. Only the members that the project calls.
 */
package com.android.billingclient.api

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import org.json.JSONObject

class BillingClient private constructor(private val purchasesUpdatedListener: PurchasesUpdatedListener) {
    private val mainHandler = Handler(Looper.getMainLooper())

    @Volatile
    var isReady = false
        private set

    object SkuType {
        const val INAPP = "inapp"
        const val SUBS = "subs"
    }

    object FeatureType {
        const val SUBSCRIPTIONS = "subscriptions"
    }

    object BillingResponseCode {
        const val SERVICE_DISCONNECTED = -1
        const val OK = 0
        const val USER_CANCELED = 1
        const val BILLING_UNAVAILABLE = 3
        const val DEVELOPER_ERROR = 5
        const val ITEM_ALREADY_OWNED = 7
    }

    class Builder internal constructor() {
        private var listener: PurchasesUpdatedListener? = null

        fun setListener(listener: PurchasesUpdatedListener) = apply { this.listener = listener }

        /**
         * This does nothing here; the real builder's build() throws IllegalArgumentException
         * unless pending purchases were enabled, and this one never checks.
         */
        fun enablePendingPurchases() = this

        fun build() = BillingClient(listener!!)
    }

    companion object {
        /**
         * The context is ignored here, whereas the library uses it to bind to the Play Store
         * billing service.
         */
        fun newBuilder(context: Context) = Builder()

        internal val disconnected = BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "Service disconnected")
    }

    /**
     * This stub never calls onBillingServiceDisconnected, unlike the library, which calls it when
     * the service connection drops.
     */
    fun startConnection(listener: BillingClientStateListener) {
        mainHandler.post {
            isReady = PlayStore.acceptConnection()
            listener.onBillingSetupFinished(
                if (isReady) BillingResult(BillingResponseCode.OK)
                else BillingResult(BillingResponseCode.BILLING_UNAVAILABLE, "Billing service unavailable")
            )
        }
    }

    fun endConnection() {
        isReady = false
    }

    /**
     * Any feature name gives OK while ready, where the library answers FEATURE_NOT_SUPPORTED for
     * features the device lacks.
     */
    fun isFeatureSupported(feature: String): BillingResult =
        if (isReady) BillingResult(BillingResponseCode.OK) else disconnected

    fun querySkuDetailsAsync(params: SkuDetailsParams, listener: SkuDetailsResponseListener) {
        mainHandler.post {
            if (!isReady) {
                listener.onSkuDetailsResponse(disconnected, null)
            } else {
                listener.onSkuDetailsResponse(
                    BillingResult(BillingResponseCode.OK),
                    PlayStore.products.filter { it.type == params.type && it.sku in params.skusList }.toMutableList()
                )
            }
        }
    }

    /**
     * Opens the store's purchase sheet; no one pays here, so the flow then reports USER_CANCELED.
     */
    fun launchBillingFlow(activity: Activity, params: BillingFlowParams): BillingResult {
        if (!isReady) {
            return disconnected
        }
        // The activity is ignored and no purchase screen is shown; the library starts its purchase
        // UI from that activity.
        PlayStore.openPurchaseSheet(params.skuDetails.sku)
        mainHandler.post {
            purchasesUpdatedListener.onPurchasesUpdated(BillingResult(BillingResponseCode.USER_CANCELED), null)
        }
        return BillingResult(BillingResponseCode.OK)
    }

    fun acknowledgePurchase(params: AcknowledgePurchaseParams, listener: AcknowledgePurchaseResponseListener) {
        mainHandler.post {
            listener.onAcknowledgePurchaseResponse(
                if (!isReady) disconnected
                else if (PlayStore.acknowledge(params.purchaseToken)) BillingResult(BillingResponseCode.OK)
                else BillingResult(BillingResponseCode.DEVELOPER_ERROR, "Unknown purchase token")
            )
        }
    }
}

/** The ktx form: the owned purchases of one type; none while not connected. */
suspend fun BillingClient.queryPurchasesAsync(skuType: String): PurchasesResult =
    PurchasesResult(if (isReady) PlayStore.ownedPurchases(skuType) else emptyList())

class BillingResult(val responseCode: Int, val debugMessage: String = "")

class PurchasesResult(val purchasesList: List<Purchase>)

class SkuDetails(val sku: String, val type: String, val price: String)

/** A purchase as the store reports it: its JSON and the store's signature of that JSON. */
class Purchase(val originalJson: String, val signature: String) {
    private val json = JSONObject(originalJson)

    object PurchaseState {
        const val PURCHASED = 1
    }

    val purchaseToken: String get() = json.getString("purchaseToken")
    val purchaseState: Int get() = json.getInt("purchaseState")
    val isAcknowledged: Boolean get() = json.getBoolean("acknowledged")
}

class BillingFlowParams private constructor(val skuDetails: SkuDetails) {
    class Builder internal constructor() {
        private var skuDetails: SkuDetails? = null

        fun setSkuDetails(skuDetails: SkuDetails) = apply { this.skuDetails = skuDetails }

        fun build() = BillingFlowParams(skuDetails!!)
    }

    companion object {
        fun newBuilder() = Builder()
    }
}

class AcknowledgePurchaseParams private constructor(val purchaseToken: String) {
    class Builder internal constructor() {
        private var purchaseToken: String? = null

        fun setPurchaseToken(purchaseToken: String) = apply { this.purchaseToken = purchaseToken }

        fun build() = AcknowledgePurchaseParams(purchaseToken!!)
    }

    companion object {
        fun newBuilder() = Builder()
    }
}

class SkuDetailsParams private constructor(val skusList: List<String>, val type: String) {
    class Builder internal constructor() {
        private var skusList: List<String> = emptyList()
        private var type: String? = null

        fun setSkusList(skusList: List<String>) = apply { this.skusList = skusList }

        fun setType(type: String) = apply { this.type = type }

        fun build() = SkuDetailsParams(skusList, type!!)
    }

    companion object {
        fun newBuilder() = Builder()
    }
}

fun interface PurchasesUpdatedListener {
    fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?)
}

interface BillingClientStateListener {
    fun onBillingSetupFinished(billingResult: BillingResult)

    fun onBillingServiceDisconnected()
}

fun interface SkuDetailsResponseListener {
    fun onSkuDetailsResponse(billingResult: BillingResult, skuDetailsList: MutableList<SkuDetails>?)
}

fun interface AcknowledgePurchaseResponseListener {
    fun onAcknowledgePurchaseResponse(billingResult: BillingResult)
}
