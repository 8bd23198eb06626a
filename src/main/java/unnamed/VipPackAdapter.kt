/*
 * Binds a fixed list of VIP packs into item_vip_package rows, showing each pack's icon, title,
 * price, discount and alert. The price comes from the billing store listing when one exists and
 * falls back to the pack's own price text. Row clicks go to the callback registered through
 * setOnItemClick. That callback must be set before any row is tapped, because handleItemClick
 * dereferences it with !!. The row of the currently active subscription is disabled.
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.anjlab.android.iab.v3.SkuDetails

import xyz.gl.goanime.R
import xyz.gl.goanime.view.VipPack

class VipPackAdapter(
    private val billingManager: BillingManager,
    private val packages: List<VipPack>
) : RecyclerView.Adapter<VipPackAdapter.PackageViewHolder>() {

    private var onItemClick: ((vipPack: VipPack) -> Unit)? = null

    private fun handleItemClick(pack: VipPack, v: View) =
        onItemClick!!.invoke(pack)


    /**
     * Subscriptions and one-time purchases are looked up through separate billing calls, and isSub
     * picks which one. Null when the store has no listing for it.
     */
    private fun getListingDetails(skuId: String, isSub: Boolean): SkuDetails? =
        if (isSub) billingManager.getSubscriptionListingDetails(skuId)
        else billingManager.getPurchaseListingDetails(skuId)

    inner class PackageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val rootView: View = itemView.findViewById<RelativeLayout>(R.id.root)
        val iconView: ImageView = itemView.findViewById<ImageView>(R.id.icon)
        val titleView: TextView = itemView.findViewById<TextView>(R.id.title)
        val priceView: TextView = itemView.findViewById<TextView>(R.id.price)
        val alertView: TextView = itemView.findViewById<TextView>(R.id.alert)
        val discountView: TextView = itemView.findViewById<TextView>(R.id.discount)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PackageViewHolder =
        PackageViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_vip_package, parent, false
            )
        )

    override fun onBindViewHolder(holder: PackageViewHolder, position: Int) {
        val pack = packages[position]

        // Load Image
        holder.iconView.loadImage(pack.icon)
        holder.titleView.text = pack.title
        // A pack whose type is exactly "sub" is priced from subscription listings, and any other
        // type uses one-time purchase listings. If there is no listing or no price text,
        // pack.price is shown.
        holder.priceView.text = getListingDetails(pack.id, pack.type == "sub")?.priceText ?: pack.price

        holder.discountView.apply {
            when {
                // An empty discount hides the badge. Otherwise a value such as "20%" is shown as
                // "-20%".
                pack.discount.isNotEmpty() -> {
                    text = "-${pack.discount}"
                    visibility = View.VISIBLE
                }
                else -> visibility = View.GONE
            }
        }

        holder.alertView.apply {
            text = pack.alert
            visibility = if (pack.alert.isNotEmpty()) View.VISIBLE else View.GONE
        }

        // The listener is set again on every bind, so a recycled holder reports the pack at its
        // current position. Setting isEnabled to false on the active subscription's row stops its
        // clicks from firing.
        holder.rootView.apply {
            setOnClickListener {
                handleItemClick(pack, it)
            }

            // Disable active sub.
            isEnabled = NetworkUtils.activeSubscriptionSku() != pack.id
        }
    }

    override fun getItemCount(): Int = packages.size

    fun setOnItemClick(onClickitem: (vipPack: VipPack) -> Unit) {
        onItemClick = onClickitem
    }
}
