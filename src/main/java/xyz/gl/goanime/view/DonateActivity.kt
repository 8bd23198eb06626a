/*
 * Lists donation packs read from the JSON array in AppConfig.AppSettings.packsJson, leaves out any
 * pack that billingManager reports as purchased, and starts a purchase when a pack is tapped.
 * onCreate builds the list and then registers purchaseListener with the billing manager. A
 * successful purchase rebuilds the list, so the bought pack drops out, and an error shows a toast.
 * The billing manager also needs every activity result, which onActivityResult forwards.
 */
package xyz.gl.goanime.view

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.anjlab.android.iab.v3.TransactionDetails
import org.json.JSONArray
import org.json.JSONException
import unnamed.AppConfig
import unnamed.BillingManager
import unnamed.DonatePackAdapter
import unnamed.LogUtil
import unnamed.GridSpacingItemDecoration
import xyz.gl.goanime.R

class DonateActivity : BaseActivity() {
    /**
     * Created lazily on first access, which is normally loadPacks during onCreate, so `this` is a
     * fully constructed activity by then.
     */
    private val billingManagerLazy = lazy { BillingManager.create(this) }
    private val billingManager get() = billingManagerLazy.value

    /**
     * Looks the view up on every access, so it only resolves after setContentView in onCreate.
     */
    private val packagesView: RecyclerView get() = findViewById(R.id.packagesView)
    private val toolbar: Toolbar get() = findViewById(R.id.toolbar)

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwards every result whatever its request code, because the purchase flow started in
        // initPackageList reports back through here.
        billingManager.handleActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_donate)
        initToolbar()
        initPackageList()
        setupBilling()
    }

    /**
     * Each array item must be an object with string fields id, title, price and icon. A
     * JSONException at any item stops the loop and returns the packs gathered so far: if the third
     * item lacks "price", only the first two can be listed.
     */
    fun loadPacks(): List<DonatePack> {
        val list = arrayListOf<DonatePack>()
        try {
            val settingsStr = AppConfig.AppSettings.packsJson
            val node = JSONArray(settingsStr)
            for (i in 0 until node.length()) {
                val item = node.getJSONObject(i)
                val id = item.getString("id")
                val title = item.getString("title")
                val price = item.getString("price")
                val icon = item.getString("icon")
                // packs that were already bought are not offered again
                if (!billingManager.isPurchased(id)) {
                    list.add(DonatePack(id, title, price, icon))
                }
            }
        } catch (e: JSONException) {
            LogUtil.logException(e)
        }
        return list
    }

    private fun setupBilling() = with(billingManager) {
        addListener(purchaseListener)
    }

    /**
     * Being a property, this is set when the object is built, so it is ready even though it is
     * declared below setupBilling and used from onCreate.
     */
    private val purchaseListener = object : BillingManager.PurchaseListener {
        override fun onPurchaseError(code: Int, error: Throwable?) {
            Toast.makeText(this@DonateActivity, getString(R.string.purchase_error), Toast.LENGTH_SHORT).show()
        }

        override fun onPurchaseSuccess(productId: String?, details: TransactionDetails?) {
            initPackageList()
        }
    }


    /**
     * Builds a fresh adapter on each call. Removing the old decoration first keeps repeated calls
     * from stacking spacing.
     */
    private fun initPackageList() {
        val list = loadPacks()
        val adapter = DonatePackAdapter(list).apply {
            setOnItemClickListener {
                billingManager.purchase(this@DonateActivity, it.id)
            }
        }
        packagesView.adapter = adapter
        packagesView.layoutManager = LinearLayoutManager(this)
        if (packagesView.itemDecorationCount > 0) {
            packagesView.removeItemDecorationAt(0)
        }
        packagesView.addItemDecoration(GridSpacingItemDecoration(1, resources.getDimensionPixelOffset(R.dimen.padding_material)))
    }

    private fun initToolbar() {
        toolbar.setNavigationOnClickListener { onBackPressed() }
    }

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, DonateActivity::class.java))
        }
    }
}
