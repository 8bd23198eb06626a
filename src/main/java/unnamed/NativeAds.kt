package unnamed

/** A native ad that is its own view. */
interface NativeAdsView {
    fun loadAd()
    fun setNativeBackgroundColor(color: Int)
    fun setPrimaryTextColor(color: Int)
    fun setSecondTextColor(color: Int)
    fun setTextRemoveAds(text: String)
}

interface NativeAdsListener {
    fun onAdImpression()
    fun onAdClicked()
    fun onAdLoaded()
    fun onAdError()
}
