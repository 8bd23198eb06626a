/*
 * Requests a "lifetime" purchase on a bare activity and checks that the listener receives error
 * code 3. It then checks that no purchase is found for "lifetime", that "sub_1m" is not
 * subscribed, and that the stored purchase data does not contain "lifetime".
 */
package xyz.gl.goanime.state

import android.app.Activity
import android.os.Looper
import com.anjlab.android.iab.v3.TransactionDetails
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import unnamed.ActiveSubscription
import unnamed.BillingManager

@RunWith(RobolectricTestRunner::class)
class BillingManagerTest {

    @Test
    fun answersUnpaid() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val billing = BillingManager.of(activity)
        // The 0 stays if onPurchaseError never runs, so the assertion fails instead of passing by
        // default.
        var errorCode = 0
        billing.addListener(object : BillingManager.PurchaseListener {
            override fun onPurchaseSuccess(productId: String?, details: TransactionDetails?) {}
            override fun onPurchaseError(code: Int, error: Throwable?) { errorCode = code }
        })
        billing.purchase(activity, "lifetime")
        // Idling runs callbacks posted to the main looper before errorCode is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(3, errorCode)
        assertNull(billing.findPurchase("lifetime"))
        assertFalse(billing.isSubscribed("sub_1m") || ActiveSubscription.getPurchaseData().contains("lifetime"))
    }
}
