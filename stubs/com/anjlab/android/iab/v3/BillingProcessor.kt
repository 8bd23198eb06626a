// Stand-in for anjlab in-app billing (com.anjlab.android.iab.v3), which no registry reachable here
// serves. Plain stand-in that answers unpaid: there is no store, so no listing is found, nothing is
// purchased or subscribed, and every purchase attempt ends in the handler's onBillingError
// (BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE), posted on the main Looper. Only a test's own call to
// setPurchasedForTest / clearPurchasesForTest changes what is owned.
package com.anjlab.android.iab.v3

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import androidx.annotation.VisibleForTesting
import java.util.Date

class BillingProcessor(context: Context, licenseKey: String?, private val handler: IBillingHandler?) {

    interface IBillingHandler {
        fun onProductPurchased(productId: String, details: TransactionDetails?)
        fun onPurchaseHistoryRestored()
        fun onBillingError(errorCode: Int, error: Throwable?)
        fun onBillingInitialized()
    }

    private val main = Handler(Looper.getMainLooper())

    var isInitialized = false
        private set

    fun initialize() {
        isInitialized = true
        main.post { handler?.onBillingInitialized() }
    }

    fun purchase(activity: Activity?, productId: String?): Boolean = unavailable()

    fun subscribe(activity: Activity?, productId: String?): Boolean = unavailable()

    fun updateSubscription(activity: Activity?, oldProductId: String?, productId: String?): Boolean = unavailable()

    private fun unavailable(): Boolean {
        main.post { handler?.onBillingError(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, null) }
        return false
    }

    fun isPurchased(productId: String): Boolean = productId in purchases

    fun isSubscribed(productId: String): Boolean = productId in subscriptions

    fun getPurchaseTransactionDetails(productId: String): TransactionDetails? = purchases[productId]

    fun getSubscriptionTransactionDetails(productId: String): TransactionDetails? = subscriptions[productId]

    fun getPurchaseListingDetails(productId: String): SkuDetails? = null

    fun getSubscriptionListingDetails(productId: String): SkuDetails? = null

    /** No purchase flow is ever started, so no activity result is this processor's. */
    fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean = false

    companion object {
        const val BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3

        private val purchases = mutableMapOf<String, TransactionDetails>()
        private val subscriptions = mutableMapOf<String, TransactionDetails>()

        /** For tests only: records [productId] as bought (or subscribed), as if the store had said so. */
        @VisibleForTesting
        @JvmStatic
        fun setPurchasedForTest(productId: String, subscription: Boolean = false) {
            val details = TransactionDetails(productId, "test-order-$productId", "test-token-$productId", Date())
            if (subscription) subscriptions[productId] = details else purchases[productId] = details
        }

        /** For tests only: forgets every purchase a test recorded. */
        @VisibleForTesting
        @JvmStatic
        fun clearPurchasesForTest() {
            purchases.clear()
            subscriptions.clear()
        }
    }
}
