package unnamed

import android.annotation.SuppressLint
import android.content.Context

/**
 * Holds one preloaded interstitial of the network the setting adNetwork names. initialize() starts
 * the ad SDKs and loads one for the placement interstitialPlacement; when a shown ad closes, the
 * next is loaded for the placement it was shown for.
 */
@SuppressLint("StaticFieldLeak")
class AdManager private constructor(private var context: Context) : AdCallbacks.Listener {

    private var listener: AdCallbacks.Listener? = null
    private var interstitial: AdCallbacks? = null
    private var onClosed: (() -> Unit)? = null
    private var placementId = ""

    fun initialize() {
        AdsInitializer.initialize(context)
        preload(AppSettings.interstitialPlacement())
    }

    private fun preload(placementId: String) {
        this.placementId = placementId
        interstitial?.onDestroy()
        interstitial = AdWrapperFactory.createInterstitialWrapper(context, AppSettings.adNetwork(), placementId, this)
            .also { it.load() }
    }

    fun setListener(listener: AdCallbacks.Listener?) {
        this.listener = listener
    }

    fun isLoaded() = interstitial?.isReady() == true

    fun show() {
        if (isLoaded()) interstitial?.show()
    }

    /** Shows the loaded ad and runs [onDone] when it closes; with no ad loaded, [onDone] runs at once. */
    fun showInterstitial(placementId: String, onDone: () -> Unit) {
        if (!isLoaded()) {
            onDone()
            return
        }
        onClosed = onDone
        this.placementId = placementId
        show()
    }

    override fun onAdLoaded() {
        listener?.onAdLoaded()
    }

    override fun onAdClicked() {
        listener?.onAdClicked()
    }

    override fun onAdShown() {
        listener?.onAdShown()
    }

    override fun onAdFailed() {
        listener?.onAdFailed()
    }

    override fun onAdClosed() {
        listener?.onAdClosed()
        onClosed?.invoke()
        onClosed = null
        preload(placementId)
    }

    companion object {
        private var instance: AdManager? = null

        fun getInstance(context: Context): AdManager =
            (instance ?: AdManager(context)).also {
                it.context = context
                instance = it
            }
    }
}
