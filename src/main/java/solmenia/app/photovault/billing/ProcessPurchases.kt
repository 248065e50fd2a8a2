/*
 * Sorts the purchases into valid and invalid, then acts on the valid ones in order:
 * acknowledgement through the billing lifecycle, the stored premium flag in IAPHelper, then the
 * purchase update event. With no valid purchase, the stored flag is left as it was and is not
 * cleared.
 */
package solmenia.app.photovault.billing

import android.os.Handler
import android.os.Looper
import android.widget.Toast
import com.android.billingclient.api.Purchase
import solmenia.app.photovault.R
import solmenia.app.photovault.application.PhotoVaultApplication
import solmenia.app.photovault.helper.IAPHelper
import solmenia.app.photovault.utils.Logger

private const val TAG = "ProcessPurchases"

/**
 * Grants premium for the purchased purchases whose signature is valid, and acknowledges them; the
 * others are logged and skipped. With showToast, a toast says whether premium was restored.
 */
fun processPurchasesCoroutine(
    purchases: Set<Purchase>,
    billingClientLifecycle: BillingClientLifecycle,
    showToast: Boolean
) {
    // The filter also drops any purchase in a state other than PURCHASED, such as pending, along
    // with those whose signature fails.
    val validPurchases = purchases.filter { purchase ->
        val valid = purchase.purchaseState == Purchase.PurchaseState.PURCHASED &&
            billingClientLifecycle.isSignatureValid(purchase)
        if (!valid) {
            Logger.e(TAG, "Skipped purchase ${purchase.purchaseToken}: not purchased or invalid signature")
        }
        valid
    }
    billingClientLifecycle.acknowledgeNonConsumablePurchasesAsync(validPurchases)

    if (validPurchases.isNotEmpty()) {
        IAPHelper.getInstance().setUpgradedPremium(true)
        billingClientLifecycle.purchaseUpdateEvent.postValue(true)
    }

    if (showToast) {
        // The toast is posted to the main looper, so it is made on the main thread whichever
        // thread runs this function.
        Handler(Looper.getMainLooper()).post {
            val app = PhotoVaultApplication.getInstance()
            val message = if (validPurchases.isNotEmpty()) R.string.premium_restored else R.string.premium_not_restored
            Toast.makeText(app, app.getString(message), Toast.LENGTH_SHORT).show()
        }
    }
}
