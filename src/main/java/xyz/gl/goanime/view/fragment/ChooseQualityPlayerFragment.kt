/*
 * Shows a bottom sheet that lists playable links by name and quality, marks the one now playing,
 * and reports a tap on a different entry to a listener. `newInstance` packs the list and the
 * current index into the fragment arguments, and the lazy fields read them back on first use.
 * `onViewCreated` builds the adapter with whatever change listener is set at that moment, so
 * `setOnChangeLinkPlayListener` must be called before the view is created. The dismiss listener
 * runs each time the dialog is dismissed.
 */
package xyz.gl.goanime.view.fragment

import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

import xyz.gl.goanime.R
import xyz.gl.goanime.model.LinkPlay

class ChooseQualityPlayerFragment : BottomSheetDialogFragment() {
    /**
     * Is null if the arguments have no "links" entry; `onViewCreated` then throws on `links!!`.
     */
    private val links by lazy { requireArguments().getParcelableArrayList<LinkPlay>("links") }
    /**
     * Falls back to 0 when the key is missing, which marks the first entry as playing.
     */
    private val currentIndex by lazy { requireArguments().getInt("cur_index",0) }

    /**
     * The adapter copies this value when it is built in `onViewCreated`, so a listener set after
     * that point never receives clicks.
     */
    private var onChangeLinkPlayListener: ((Int) -> Unit)? = null
    private var onDismissListener: (() -> Unit)? = null

    fun setOnChangeLinkPlayListener(onChangeLinkPlayListener: (Int) -> Unit) {
        this.onChangeLinkPlayListener = onChangeLinkPlayListener
    }

    fun setOnDismissListener(onDismissListener: () -> Unit) {
        this.onDismissListener = onDismissListener
    }


    companion object {
        fun newInstance(links: List<LinkPlay>, currentIndex: Int) = ChooseQualityPlayerFragment().apply {
            arguments = Bundle().apply {
                putInt("cur_index", currentIndex)
                // The cast succeeds only if the caller's list is an `ArrayList` at runtime; any
                // other `List` implementation throws `ClassCastException` here.
                putParcelableArrayList("links", links as ArrayList<LinkPlay>)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_choose_link_play, container, false)
    }

    override fun onDismiss(dialog: DialogInterface) {
        // Runs before `super.onDismiss`, while the fragment is still attached.
        onDismissListener?.invoke()
        super.onDismiss(dialog)
    }


    private fun applyPeekHeight() {
        // Requires the hosting dialog to be a `BottomSheetDialog`, and the `!!` requires its
        // `design_bottom_sheet` container to exist.
        val dialog = dialog as BottomSheetDialog
        val bottomSheet = dialog.findViewById<View>(R.id.design_bottom_sheet)!!
        val behavior = BottomSheetBehavior.from(bottomSheet)
        behavior.peekHeight = resources.getDimensionPixelOffset(R.dimen.bottom_sheet_height)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // This listener is never removed, so the peek height is set again on every global layout
        // pass.
        view.viewTreeObserver.addOnGlobalLayoutListener {
            applyPeekHeight()
        }

        val qualityAdapter = QualityAdapter(links!!, currentIndex, onChangeLinkPlayListener)
        requireView().findViewById<RecyclerView>(R.id.list).adapter = qualityAdapter
        requireView().findViewById<RecyclerView>(R.id.list).layoutManager =
            LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
        // Scrolls one row above the current item to keep a line of context above it; for example,
        // index 3 scrolls to position 2. Index 0 needs no scroll.
        if(currentIndex>0)
            requireView().findViewById<RecyclerView>(R.id.list).scrollToPosition(currentIndex-1)
    }



    inner class QualityAdapter(
        private val links: List<LinkPlay>,
        private val currentIndex: Int,
        private val onChangeListener: ((Int) -> Unit)?
    ) : RecyclerView.Adapter<QualityAdapter.LinkViewHolder>() {


        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LinkViewHolder {
            return LinkViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.item_link_play, parent, false)
            )
        }


        override fun getItemCount(): Int {
            return links.size
        }

        private fun onItemClicked(index: Int, view:View){
            // A tap on the entry already playing is ignored; any other tap passes its adapter
            // position to the listener.
            if(index!=currentIndex)
                onChangeListener?.invoke(index)
        }

        override fun onBindViewHolder(holder: LinkViewHolder, position: Int) {
            val link = links[position]
            holder.title.text = link.name + " - " + link.quality
            holder.playingIcon.visibility = if (position == currentIndex) View.VISIBLE else View.GONE
            holder.dubbed.visibility = if (link.isDubbed) View.VISIBLE else View.GONE
            holder.alertLinkSlow.visibility = if (link.isSlow) View.VISIBLE else View.GONE
            // The label row is hidden unless at least one label is shown, so it takes no space
            // otherwise.
            holder.labelsContainer.visibility =
                if (link.isDubbed || link.isSlow) View.VISIBLE else View.GONE

            // Odd positions (1, 3, 5, …) get a gray background, striping alternate rows.
            holder.root.setBackgroundColor(if (position % 2 != 0) Color.GRAY else Color.TRANSPARENT)
            // `position` is captured when the row is bound, so the click reports the index from
            // that bind.
            holder.root.setOnClickListener { onItemClicked(position,it) }
        }

        inner class LinkViewHolder(itemview: View) : RecyclerView.ViewHolder(itemview) {
            val root = itemview.findViewById<RelativeLayout>(R.id.root)
            val title = itemview.findViewById<TextView>(R.id.title)
            val playingIcon = itemview.findViewById<ImageView>(R.id.playing)
            val alertLinkSlow = itemview.findViewById<TextView>(R.id.alertLinkSlow)
            val dubbed = itemview.findViewById<TextView>(R.id.dubbed)
            val labelsContainer = itemview.findViewById<LinearLayout>(R.id.labelsContainer)
        }
    }
}
