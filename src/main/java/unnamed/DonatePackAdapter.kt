/*
 * Shows a fixed list of donation packs in a RecyclerView, one inflated item_donate row per pack
 * with icon, title and price. A click on a row passes its pack to the listener stored by
 * setOnItemClickListener. The row whose pack id equals getActiveSubscription() is disabled.
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import xyz.gl.goanime.R
import xyz.gl.goanime.view.DonatePack

class DonatePackAdapter(val packages: List<DonatePack>) :
    RecyclerView.Adapter<DonatePackAdapter.DonateViewHolder>() {

    /**
     * Null until setOnItemClickListener runs, so a click before then throws at the !! in the row's
     * click listener.
     */
    private var onItemClickListener: ((DonatePack) -> Unit)? = null

    inner class DonateViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        val root: View = itemView.findViewById<RelativeLayout>(R.id.root)
        val icon: ImageView = itemView.findViewById<ImageView>(R.id.icon)
        val title: TextView = itemView.findViewById<TextView>(R.id.title)
        val price: TextView = itemView.findViewById<TextView>(R.id.price)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DonateViewHolder {
        val donateView = LayoutInflater.from(parent.context).inflate(R.layout.item_donate, parent, false)
        return DonateViewHolder(donateView)
    }

    override fun onBindViewHolder(holder: DonateViewHolder, position: Int) {
        val pack = packages[position]
        holder.icon.loadImage(pack.icon)
        holder.title.text = pack.title
        holder.price.text = pack.price
        holder.root.setOnClickListener { onItemClickListener!!.invoke(pack) }
        // The enabled state is set on every bind, so a recycled row that was disabled for the
        // active pack is enabled again for any other pack.
        holder.root.isEnabled = getActiveSubscription() != pack.id
    }

    override fun getItemCount(): Int {
        return packages.size
    }

    fun setOnItemClickListener(onClickitem: (DonatePack) -> Unit) {
        onItemClickListener = onClickitem
    }

}
