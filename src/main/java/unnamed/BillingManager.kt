/*
 * Wraps a single BillingProcessor that reports its events back to this manager. When billing
 * initialises, when history is restored and after a purchase, storeOwned writes the owned lifetime
 * products and the first active subscription into ActiveSubscription. Purchase and error events
 * then go to every registered Listener, and the BillingListener and PurchaseListener adapters
 * route them to their own method names. syncDataPremiumMember picks one owned pack and sends its
 * type and purchase time to FirebaseDatabaseAccount.
 */
package unnamed

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.anjlab.android.iab.v3.BillingProcessor
import com.anjlab.android.iab.v3.SkuDetails
import com.anjlab.android.iab.v3.TransactionDetails
import xyz.gl.goanime.utils.FirebaseDatabaseAccount

/**
 * The app's purchases and subscriptions over one BillingProcessor (no licence key is given). What is
 * owned is written to the stored state (getPurchaseData, subscriptionId) when billing starts, when
 * history is restored and after each purchase. Reached as getInstance, of, create and init.
 */
class BillingManager private constructor(context: Context) : BillingProcessor.IBillingHandler {

    /** The purchase callbacks; BillingListener and PurchaseListener are the same under other names. */
    interface Listener {
        /**
         * details may be null, so listeners must not assume a transaction record.
         */
        fun onProductPurchased(productId: String, details: TransactionDetails?)
        fun onBillingError(errorCode: Int, error: Throwable?)
    }

    /**
     * A subclass implements onPurchased and onError, and the overrides route the Listener calls to
     * them.
     */
    abstract class BillingListener : Listener {
        abstract fun onPurchased(productId: String, details: TransactionDetails?)
        abstract fun onError(code: Int, error: Throwable?)
        override fun onProductPurchased(productId: String, details: TransactionDetails?) = onPurchased(productId, details)
        override fun onBillingError(errorCode: Int, error: Throwable?) = onError(errorCode, error)
    }

    interface PurchaseListener : Listener {
        fun onPurchaseSuccess(productId: String?, details: TransactionDetails?)
        fun onPurchaseError(code: Int, error: Throwable?)
        override fun onProductPurchased(productId: String, details: TransactionDetails?) = onPurchaseSuccess(productId, details)
        override fun onBillingError(errorCode: Int, error: Throwable?) = onPurchaseError(errorCode, error)
    }

    /**
     * Created with this manager as handler, so the processor's events reach the overrides below;
     * initialize() starts the connection that later fires onBillingInitialized.
     */
    private val processor = BillingProcessor(context.applicationContext, null, this).also { it.initialize() }
    /**
     * Kept in insertion order; adding the same listener twice makes it hear each event twice.
     */
    private val listeners = mutableListOf<Listener>()

    fun addListener(listener: Listener) {
        listeners.add(listener)
    }

    fun removeListener(listener: Listener) {
        listeners.remove(listener)
    }

    fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?) =
        processor.handleActivityResult(requestCode, resultCode, data)

    fun purchase(activity: Activity, productId: String) = processor.purchase(activity, productId)

    fun subscribe(activity: Activity, productId: String) = processor.subscribe(activity, productId)

    fun updateSubscription(activity: Activity, oldProductId: String, newProductId: String) =
        processor.updateSubscription(activity, oldProductId, newProductId)

    fun isPurchased(productId: String) = processor.isPurchased(productId)

    fun isSubscribed(productId: String) = processor.isSubscribed(productId)

    /** The store's listing; null when the store has none for [productId]. */
    fun getPurchaseListingDetails(productId: String): SkuDetails? = processor.getPurchaseListingDetails(productId)

    fun getSubscriptionListingDetails(productId: String): SkuDetails? = processor.getSubscriptionListingDetails(productId)

    fun getSkuDetails(productId: String): SkuDetails? = getPurchaseListingDetails(productId)

    fun findPurchase(productId: String): TransactionDetails? = processor.getPurchaseTransactionDetails(productId)

    /** Writes the owned VIP pack to the signed-in user's record. */
    fun syncDataPremiumMember() {
        // Each owned lifetime product is paired with the literal type "lifetime", so
        // "lifetime_discount" is saved under that type too.
        val lifetime = LIFETIME.mapNotNull { findPurchase(it) }.map { "lifetime" to it }
        val subscription = SUBSCRIPTIONS.mapNotNull { id -> processor.getSubscriptionTransactionDetails(id)?.let { id to it } }
        // Lifetime entries come first, so they win over subscriptions; with nothing owned, the
        // method returns without writing.
        val (type, details) = (lifetime + subscription).firstOrNull() ?: return
        FirebaseDatabaseAccount().saveVipInfo(type, details.purchaseTime.time)
    }

    private fun storeOwned() {
        // For example, owning both lifetime products stores "lifetime,lifetime_discount", and
        // owning neither stores "".
        ActiveSubscription.setPurchaseData(LIFETIME.filter { isPurchased(it) }.joinToString(","))
        // Takes the first active one in the order sub_1m, sub_6m, sub_1y, or "" when none is
        // active.
        ActiveSubscription.setSubscriptionId(SUBSCRIPTIONS.firstOrNull { isSubscribed(it) } ?: "")
    }

    override fun onBillingInitialized() = storeOwned()

    override fun onPurchaseHistoryRestored() = storeOwned()

    override fun onProductPurchased(productId: String, details: TransactionDetails?) {
        storeOwned()
        // Iterates over a copy, so a listener may remove itself during the callback without
        // breaking the loop.
        listeners.toList().forEach { it.onProductPurchased(productId, details) }
    }

    override fun onBillingError(errorCode: Int, error: Throwable?) {
        listeners.toList().forEach { it.onBillingError(errorCode, error) }
    }

    companion object {
        /** The one-time VIP products, and the subscriptions (as FirebaseDatabaseAccount knows them). */
        private val LIFETIME = listOf("lifetime", "lifetime_discount")
        private val SUBSCRIPTIONS = listOf("sub_1m", "sub_6m", "sub_1y")

        private var instance: BillingManager? = null

        /**
         * The first call's context builds the instance; contexts passed later are ignored.
         */
        fun getInstance(context: Context): BillingManager = instance ?: BillingManager(context).also { instance = it }

        fun of(context: Context) = getInstance(context)

        fun create(context: Context) = getInstance(context)

        /**
         * Returns the existing instance without touching activity; only when none exists yet must
         * activity be non-null.
         */
        fun init(activity: Activity?) = instance ?: getInstance(activity!!)
    }
}
