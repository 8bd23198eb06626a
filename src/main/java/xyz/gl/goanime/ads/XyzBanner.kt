package xyz.gl.goanime.ads

import android.content.Context
import android.util.AttributeSet
import android.widget.RelativeLayout
import unnamed.AdWrapperFactory
import unnamed.AppSettings

/**
 * The banner slot of a screen: loadAd() asks the network of the setting adNetwork for a banner of
 * the given unit id and size. The slot hides when no ad fills.
 */
class XyzBanner @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    RelativeLayout(context, attrs), BannerWrapper.Listener {

    private var adUnitId = ""
    private var size = BannerWrapper.BannerSize.SMALL
    private var wrapper: BannerWrapper? = null

    fun setAdUnitId(adUnitId: String) {
        this.adUnitId = adUnitId
    }

    fun setSize(size: BannerWrapper.BannerSize) {
        this.size = size
    }

    fun loadAd() {
        destroy()
        wrapper = AdWrapperFactory.createBannerWrapper(context, AppSettings.adNetwork(), adUnitId, this, size)
            .also { it.show(this) }
    }

    fun destroy() {
        wrapper?.destroy()
        wrapper = null
    }

    override fun onBannerLoaded() {
        visibility = VISIBLE
    }

    override fun onBannerFailed() {
        visibility = GONE
    }

    override fun onBannerClick() {}
}
