/*
 * Stand-in for the Play Store's side of billing (not rebuilt here): the products on sale, the
 * purchases the user owns and their acknowledgement. It holds no purchases and answers unpaid; only a
 * test's own call may add an owned purchase or make the next connection fail.
 */
package com.android.billingclient.api

import org.json.JSONObject
import java.util.UUID

object PlayStore {
    /** The products on sale: id, type and price. */
    val products = listOf(
        SkuDetails("onetime", BillingClient.SkuType.INAPP, "$24.99"),
        SkuDetails("sub.monthly1", BillingClient.SkuType.SUBS, "$2.99"),
        SkuDetails("sub.yearly.trial1", BillingClient.SkuType.SUBS, "$14.99"),
        SkuDetails("sub.yearly.trial2", BillingClient.SkuType.SUBS, "$9.99"),
    )

    private class OwnedPurchase(val sku: String, val token: String, val signature: String, var acknowledged: Boolean)

    private val owned = mutableListOf<OwnedPurchase>()
    private var failNextConnection = false

    /** The product whose purchase sheet was opened last, or null. */
    @Volatile
    var lastPurchaseSheetSku: String? = null
        private set

    /** Test only: the user owns sku, with the given signature of its purchase JSON. */
    @Synchronized
    fun addOwnedPurchase(sku: String, signature: String): String {
        val token = UUID.randomUUID().toString()
        owned.add(OwnedPurchase(sku, token, signature, false))
        return token
    }

    /** Test only: the next connection fails as when the billing service is unavailable. */
    @Synchronized
    fun failNextConnection() {
        failNextConnection = true
    }

    @Synchronized
    fun isAcknowledged(token: String): Boolean = owned.any { it.token == token && it.acknowledged }

    @Synchronized
    internal fun acceptConnection(): Boolean {
        val accept = !failNextConnection
        failNextConnection = false
        return accept
    }

    internal fun openPurchaseSheet(sku: String) {
        lastPurchaseSheetSku = sku
    }

    @Synchronized
    internal fun ownedPurchases(type: String): List<Purchase> =
        owned.filter { purchase -> products.any { it.sku == purchase.sku && it.type == type } }.map {
            val json = JSONObject()
                .put("productId", it.sku)
                .put("purchaseToken", it.token)
                .put("purchaseState", Purchase.PurchaseState.PURCHASED)
                .put("acknowledged", it.acknowledged)
            Purchase(json.toString(), it.signature)
        }

    @Synchronized
    internal fun acknowledge(token: String): Boolean {
        val purchase = owned.find { it.token == token } ?: return false
        purchase.acknowledged = true
        return true
    }
}
