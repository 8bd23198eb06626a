/*
 * Shows the VIP packs that can still be bought, taken from a remote JSON setting, and starts the
 * matching billing flow. BillingManager is shared across the screen. Its listener is added in
 * onCreate and removed in onDestroy, and activity results are forwarded to it so purchases
 * complete. A successful purchase closes the screen. The first Back press by a non-VIP user
 * redirects once to the lifetime offer.
 */
package xyz.gl.goanime.view

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.anjlab.android.iab.v3.TransactionDetails
import org.json.JSONArray
import org.json.JSONException
import unnamed.AppSettings
import unnamed.BillingManager
import unnamed.LogUtil
import unnamed.NetworkUtils
import unnamed.GridSpacingItemDecoration
import unnamed.VipPackAdapter
import xyz.gl.goanime.R

class UpgradeVipActivity : BaseActivity() {

    /**
     * Lazy, so the manager is fetched on first use in onCreate rather than while the activity is
     * being constructed.
     */
    private val billingManager by lazy { BillingManager.getInstance(this) }

    companion object {

        fun open(context: Context) {
            context.startActivity(Intent(context, UpgradeVipActivity::class.java))
        }

        /**
         * Defined as private extensions in the companion so they stay hidden yet can call the
         * activity's own members.
         */
        private fun UpgradeVipActivity.onNavigationClick(view: View) {
            onBackPressed()
        }

        private fun UpgradeVipActivity.onToolbarMenuItemClick(menuItem: MenuItem): Boolean {
            when (menuItem.itemId) {
                R.id.restore -> showRestoreVipDialog()
            }
            // Returns false, reporting the click as not consumed even after the restore dialog
            // opens.
            return false
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Billing flows return through activity results, so without forwarding, purchases would
        // not be completed.
        billingManager.handleActivityResult(requestCode, resultCode, data)
    }

    override fun onBackPressed() {
        // Uses the non-short-circuit or, so both flags are read. Either being true gives the
        // normal Back behaviour.
        if (NetworkUtils.isLifetimeOfferShown() or NetworkUtils.isVip()) {
            super.onBackPressed()
            return
        }
        // Stored before the redirect, so the lifetime offer is shown at most once.
        NetworkUtils.setLifetimeOfferShown(true)
        startActivity(Intent(this, OneTimeUpgradeLifetimeActivity::class.java))
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_upgrade_vip)
        initToolbar()
        initPackageList()
        registerBillingListener()
    }

    private val billingListener = object : BillingManager.BillingListener() {
        // Any purchase closes the screen; the pack list is not refreshed.
        override fun onPurchased(productId: String, details: TransactionDetails?) {
            finish()
        }

        override fun onError(code: Int, error: Throwable?) {
            // Appends the numeric billing error code to the message, for example "… 7".
            Toast.makeText(this@UpgradeVipActivity, getString(R.string.purchase_error) + " " + code, Toast.LENGTH_SHORT).show()
        }
    }

    override fun onDestroy() {
        billingManager.removeListener(billingListener)
        super.onDestroy()
    }

    /**
     * Each object must have id, title, price, type and icon; discount and alert default to an
     * empty string. Any JSONException, from a bad array or a missing field, returns the packs
     * collected so far. An empty array returns an empty list before the do-while can index it.
     */
    private fun loadVipPacks(): List<VipPack> {
        val vipPacks = mutableListOf<VipPack>()
        try {
            val packs = JSONArray(AppSettings.vipPacksJson())
            var i = 0
            val size = packs.length()

            if (size <= 0) {
                return vipPacks
            }

            do {
                val item = packs.getJSONObject(i++)

                val productId = item.getString("id")
                val title = item.getString("title")
                val price = item.getString("price")
                val discount = if (item.has("discount")) item.getString("discount") else ""
                val type = item.getString("type")
                val alert = if (item.has("alert")) item.getString("alert") else ""
                val icon = item.getString("icon")

                // Keeps a "sub" only while not subscribed and a "lifetime" only while not
                // purchased. Any other type, such as "promo", is always dropped.
                val purchaseOk = (type == "sub" && !billingManager.isSubscribed(productId)) or (type == "lifetime" && !billingManager.isPurchased(productId))

                if (purchaseOk) {
                    vipPacks.add(VipPack(productId, title, price, discount, type, alert, icon))
                }
            } while (i < size)
        } catch (e: JSONException) {
            LogUtil.logException(e)
            return vipPacks
        }
        return vipPacks
    }

    private fun registerBillingListener() {
        billingManager.addListener(billingListener)
    }

    private fun initPackageList() {
        val vipPacks = loadVipPacks()
        val adapter = VipPackAdapter(billingManager, vipPacks)
        // A subscription with no stored id starts a new one. With a stored id, the existing
        // subscription is switched to the chosen product. Every other type is bought as a one-time
        // purchase.
        adapter.setOnItemClick {
            if (it.type == "sub") {
                if (NetworkUtils.subscriptionId().isEmpty()) {
                    billingManager.subscribe(this, it.id)
                } else {
                    billingManager.updateSubscription(this, NetworkUtils.subscriptionId(), it.id)
                }
            } else {
                billingManager.purchase(this, it.id)
            }
        }
        findViewById<RecyclerView>(R.id.packagesView).adapter = adapter
        findViewById<RecyclerView>(R.id.packagesView).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.packagesView).addItemDecoration(GridSpacingItemDecoration(1, resources.getDimensionPixelOffset(R.dimen.padding_material)))
    }

    private fun initToolbar() {
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { onNavigationClick(it) }
        findViewById<Toolbar>(R.id.toolbar).inflateMenu(R.menu.menu_upgrade_vip)
        findViewById<Toolbar>(R.id.toolbar).setOnMenuItemClickListener { onToolbarMenuItemClick(it) }
    }
}
