/*
 * Checks the VIP upgrade flow under Robolectric, with the billing processor reporting that billing
 * is unavailable. It tests the upgrade screen's list of packs and a failed purchase, the lifetime
 * offer opened by the first back press, the user button on the main screen and the crown icon once
 * a purchase is recorded. Settings are loaded before each test. Purchases a test records live in
 * BillingProcessor's companion-object maps, which every test shares, so they are cleared after
 * each one.
 */
package xyz.gl.goanime.view

import android.os.Looper
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.anjlab.android.iab.v3.BillingProcessor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import unnamed.ActiveSubscription
import unnamed.AppSettings
import xyz.gl.goanime.R
import xyz.gl.goanime.view.home.MainActivity

@RunWith(RobolectricTestRunner::class)
class VipTest {
    @Before
    fun settings() = AppSettings.load(RuntimeEnvironment.getApplication()) {}

    /**
     * Without this, the lifetime purchase recorded in one test would leave every later test in the
     * VIP state.
     */
    @After
    fun noPurchases() = BillingProcessor.clearPurchasesForTest()

    @Test
    fun theUpgradeScreenListsThePacksAndAPurchaseEndsUnpaid() {
        val screen = Robolectric.buildActivity(UpgradeVipActivity::class.java).setup().get()
        val packs = screen.findViewById<RecyclerView>(R.id.packagesView)
        // Measuring and laying out at 1080x1920 makes the RecyclerView bind its rows; without it
        // findViewHolderForAdapterPosition returns null.
        packs.measure(0, 0)
        packs.layout(0, 0, 1080, 1920)
        // Four packs; position 3, the last, is the lifetime pack.
        assertEquals(4, packs.adapter!!.itemCount)
        val lifetime = packs.findViewHolderForAdapterPosition(3)!!.itemView
        assertEquals("Lifetime", lifetime.findViewById<TextView>(R.id.title).text)
        assertEquals("$19.99", lifetime.findViewById<TextView>(R.id.price).text)
        lifetime.performClick()
        // The billing error is posted to the main Looper, so the toast exists only after the
        // Looper is idled.
        shadowOf(Looper.getMainLooper()).idle()
        // The toast is the purchase error text followed by the error code; 3 is
        // BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE.
        assertEquals(screen.getString(R.string.purchase_error) + " 3", ShadowToast.getTextOfLatestToast())
        assertFalse(ActiveSubscription.isVip())
        // A failed purchase leaves the screen open.
        assertFalse(screen.isFinishing)
    }

    @Test
    fun backOpensTheLifetimeOfferOnce() {
        val first = Robolectric.buildActivity(UpgradeVipActivity::class.java).setup().get()
        // The first back press starts the lifetime offer instead of only closing the screen.
        first.onBackPressed()
        assertEquals(OneTimeUpgradeLifetimeActivity::class.java.name, shadowOf(first).nextStartedActivity.component!!.className)
        val offer = Robolectric.buildActivity(OneTimeUpgradeLifetimeActivity::class.java).setup().get()
        // The offer's discount text names $9.99, against $19.99 for the lifetime pack in the list.
        assertTrue(offer.findViewById<TextView>(R.id.descDiscount).text.contains("$9.99"))
        val second = Robolectric.buildActivity(UpgradeVipActivity::class.java).setup().get()
        // In the same test a second back press starts nothing and finishes the screen, which is
        // the "once" the test name refers to.
        second.onBackPressed()
        assertNull(shadowOf(second).nextStartedActivity)
        assertTrue(second.isFinishing)
    }

    @Test
    fun theUserButtonOffersTheUpgrade() {
        // Both flags are set before MainActivity is built, so its setup already sees them.
        ActiveSubscription.setChecked(true)
        ActiveSubscription.setMatched(true)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // createdFromResId names the drawable resource the icon came from: remove_ads while the
        // user is not VIP.
        assertEquals(R.drawable.remove_ads, shadowOf(main.findViewById<ImageView>(R.id.iconUser).drawable).createdFromResId)
        val user = main.findViewById<android.view.View>(R.id.user)
        assertTrue(user.isShown)
        user.performClick()
        assertEquals(UpgradeVipActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }

    @Test
    fun aLifetimePurchaseSetByTheTestShowsTheVipState() {
        ActiveSubscription.setChecked(true)
        ActiveSubscription.setMatched(true)
        // Records the lifetime product as owned in BillingProcessor's shared map; noPurchases
        // removes it after the test.
        BillingProcessor.setPurchasedForTest("lifetime")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertTrue(ActiveSubscription.isVip())
        // The crown icon marks the VIP state.
        assertEquals(R.drawable.crown, shadowOf(main.findViewById<ImageView>(R.id.iconUser).drawable).createdFromResId)
    }
}
