/*
 * Full-screen one-time offer that counts down from two minutes and closes itself when the timer
 * ends, the user cancels, or a purchase succeeds. The billing manager and discount pack are
 * created lazily on first access. onCreate registers the purchase listener and builds the price
 * text, and onDestroy removes that listener. A new timer is built on every resume from
 * remainingMillis, which onTick keeps updating, so a pause freezes the remaining time instead of
 * resetting it.
 */
package xyz.gl.goanime.view

import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Spannable
import android.text.SpannableString
import android.text.style.StyleSpan
import android.view.View
import android.widget.TextView
import android.widget.Toast
import com.anjlab.android.iab.v3.TransactionDetails
import org.json.JSONObject
import unnamed.AppConfig
import unnamed.BillingManager
import unnamed.PackDiscount
import xyz.gl.goanime.R

class OneTimeUpgradeLifetimeActivity : BaseActivity() {

    /**
     * On a successful purchase the offer closes; on an error a short toast appears and the screen
     * stays open.
     */
    private val purchaseListener = object : BillingManager.Listener {
        override fun onProductPurchased(productId: String, details: TransactionDetails?) {
            finish()
        }

        override fun onBillingError(errorCode: Int, error: Throwable?) {
            Toast.makeText(this@OneTimeUpgradeLifetimeActivity,
                getString(R.string.purchase_error),
                Toast.LENGTH_SHORT).show()
        }

    }

    private val billingManagerLazy = lazy { BillingManager.create(this) }

    /**
     * Parses the pack JSON from AppConfig on first use; JSONObject.getString throws if the id,
     * discount, price or price_discount key is absent.
     */
    private val packDiscountLazy = lazy {
        val json = JSONObject(AppConfig.getPackDiscountJson())
        PackDiscount(json.getString("id"), json.getString("discount"),
            json.getString("price"), json.getString("price_discount"))
    }

    /**
     * Time left on the offer in milliseconds, starting at 120,000 (two minutes) and kept across
     * pause and resume.
     */
    private var remainingMillis: Long = 120_000L

    override fun onDestroy() {
        countDownTimer?.cancel()
        // Pairs with the addListener call made from onCreate through registerPurchaseListener.
        billingManager.removeListener(purchaseListener)
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        // Cancelling here stops ticks while hidden; onResume later starts a fresh timer from the
        // saved remainingMillis.
        countDownTimer?.cancel()
    }

    override fun onResume() {
        super.onResume()
        countDownTimer = object : CountDownTimer(remainingMillis,
            1000L) {
            override fun onFinish() {
                finish()
            }

            override fun onTick(millisUntilFinished: Long) {
                this@OneTimeUpgradeLifetimeActivity.remainingMillis = millisUntilFinished
                // Example: 95,000 ms gives minLeft 1 and 35 seconds, shown as "01 : 35"; seconds
                // under ten get a zero pad, so 65,000 ms shows "01 : 05".
                val minLeft = millisUntilFinished/(1000*60)
                val secondsLeft = "${ ((millisUntilFinished/1000)%60).let { if (it < 10) "0$it" else it} }"
                findViewById<TextView>(R.id.countdown).text = "0$minLeft : $secondsLeft"
            }
        }
        countDownTimer?.start()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_one_time_offer)
        registerPurchaseListener()
        findViewById<TextView>(R.id.descDiscount).text = buildDiscountText()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        billingManager.handleActivityResult(requestCode, resultCode, data)
    }

    fun cancel(view: View) {
        finish()
    }

    fun buyNow(view: View) {
        // Starts the purchase for the pack id from the config JSON; the result comes back through
        // onActivityResult, which hands it to the billing manager.
        billingManager.purchase(this, packDiscount.id)
    }

    private var countDownTimer: CountDownTimer? = null

    fun buildDiscountText(): SpannableString {
        val discountDetails = billingManager.getSkuDetails("lifetime_discount")
        val lifetimeDetails = billingManager.getSkuDetails("lifetime")
        // Store prices from the SKU details are used when available; otherwise the prices from the
        // config JSON fill in.
        val priceDiscount = if (discountDetails != null) discountDetails.priceText else packDiscount.priceDiscount
        val price = if (lifetimeDetails != null) lifetimeDetails.priceText else packDiscount.price
        val descDiscount = getString(R.string.text_discount_raw)
        // Fills the {price_discount}, {discount} and {price} placeholders, then bolds the first
        // occurrence of the discounted price and italicizes the first occurrence of the regular
        // price.
        val text = descDiscount.replace("{price_discount}", priceDiscount)
            .replace("{discount}", packDiscount.discount).replace("{price}", price)
        val discountText = SpannableString(text)
        discountText.setSpan(StyleSpan(Typeface.BOLD), text.indexOf(priceDiscount),
            text.indexOf(priceDiscount) + priceDiscount.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        discountText.setSpan(StyleSpan(Typeface.ITALIC), text.indexOf(price),
            text.indexOf(price) + price.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        return discountText
    }

    fun registerPurchaseListener() {
        billingManager.addListener(purchaseListener)
    }

    /**
     * The first read of either property creates the billing manager or parses the pack JSON.
     */
    val billingManager: BillingManager
        get() = billingManagerLazy.value
    val packDiscount: PackDiscount
        get() = packDiscountLazy.value
}
