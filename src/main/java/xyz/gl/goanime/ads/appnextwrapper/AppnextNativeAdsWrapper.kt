/*
 * Renders an Appnext native ad as a view tree built in code: icon, title, description, media, a
 * call-to-action button and a remove-ads button. loadAd attaches an SDK listener and starts the
 * request. When the ad loads, the listener is told first; bindAd then builds the layout, fills the
 * views from the ad, and hands the clickable views and this NativeAdView to the SDK. Child views
 * are lazy, so the NativeAdsView color and text setters act on the same instances whether they are
 * called before or after loading.
 */
package xyz.gl.goanime.ads.appnextwrapper

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.view.ViewCompat
import com.appnext.core.AppnextAdCreativeType
import com.appnext.core.AppnextError
import com.appnext.nativeads.MediaView
import com.appnext.nativeads.NativeAd
import com.appnext.nativeads.NativeAdListener
import com.appnext.nativeads.NativeAdRequest
import com.appnext.nativeads.NativeAdView
import unnamed.DeviceUtils
import unnamed.NativeAdsListener
import unnamed.NativeAdsView
import xyz.gl.goanime.view.UpgradeVipActivity
import xyz.gl.goanime.view.widget.ImageViewSquare

class AppnextNativeAdsWrapper(
    context: Context, adUnitId: String,
    private val listener: NativeAdsListener
) : NativeAdView(context), NativeAdsView {

    /**
     * Spacing of 8 dp, converted to pixels, reused for most margins and for the button paddings.
     */
    private val defaultMargin: Int by lazy {
        DeviceUtils.dpToPx(context, 8f).toInt()
    }

    private val nativeAds: NativeAd by lazy {
        NativeAd(context, adUnitId)
    }

    private val title: TextView by lazy {
        val tv = TextView(context)
        // A generated id is needed because the RelativeLayout rules in buildLayout position
        // sibling views by id.
        tv.id = ViewCompat.generateViewId()
        tv.setTextColor(Color.WHITE)
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
        tv.setTypeface(null, Typeface.BOLD)
        tv.maxLines = 1
        return@lazy tv
    }

    private val description: TextView by lazy {
        val tv = TextView(context)
        tv.id = ViewCompat.generateViewId()
        tv.setTextColor(Color.WHITE)
        tv.alpha = 0.7f
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)
        tv.setTypeface(null, Typeface.NORMAL)
        tv.maxLines = 3
        return@lazy tv
    }

    private val mediaView: MediaView by lazy {
        val tv = MediaView(context)
        tv.id = ViewCompat.generateViewId()
        return@lazy tv
    }

    private val adIcon: ImageViewSquare by lazy {
        val icon = ImageViewSquare(context)
        icon.id = ViewCompat.generateViewId()
        return@lazy icon
    }

    private val cta: Button by lazy {
        val tv = Button(context)
        tv.id = ViewCompat.generateViewId()
        tv.setTextColor(Color.WHITE)
        tv.setTypeface(null, Typeface.BOLD)
        // Rounded blue fill; the same helper gives removeAds its white fill.
        tv.background = makeBackground(Color.parseColor("#4286f4"))
        return@lazy tv
    }

    /**
     * Each call returns a new GradientDrawable with 4 dp corners, so the two buttons never share
     * one drawable.
     */
    private fun makeBackground(color: Int): Drawable {
        val shape = GradientDrawable()
        shape.cornerRadius = DeviceUtils.dpToPx(context, 4f)
        shape.setColor(color)
        return shape
    }

    /**
     * No id is set, because no layout rule refers to this button; only its own rules position it
     * relative to cta.
     */
    private val removeAds: Button by lazy {
        val tv = Button(context)
        tv.setTextColor(Color.BLACK)
        tv.background = makeBackground(Color.WHITE)
        return@lazy tv
    }

    /**
     * Stacks the views in a RelativeLayout. The media spans the top, and the 48 dp icon sits below
     * it at the start. Title and description sit to the right of the icon. Below the description,
     * cta is aligned to the right edge with removeAds to its left. The container is added to this
     * view and also returned.
     */
    fun buildLayout(): View {
        val adContainerLayout = RelativeLayout(context)
        val layoutParams = FrameLayout.LayoutParams(
            LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT
        )
        adContainerLayout.layoutParams = layoutParams

        mediaView.layoutParams = RelativeLayout.LayoutParams(
            LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT
        )
        adContainerLayout.addView(mediaView)

        // Width and height are both 48 dp, giving a square slot for the icon.
        val widthIcon = DeviceUtils.dpToPx(adIcon.context, 48f).toInt()
        val heightIcon = DeviceUtils.dpToPx(adIcon.context, 48f).toInt()
        val rlparamsIcon = RelativeLayout.LayoutParams(widthIcon, heightIcon)
        rlparamsIcon.addRule(RelativeLayout.BELOW, mediaView.id)
        rlparamsIcon.marginStart = defaultMargin
        rlparamsIcon.marginEnd = defaultMargin
        rlparamsIcon.topMargin = defaultMargin
        adIcon.layoutParams = rlparamsIcon
        adContainerLayout.addView(adIcon)

        val rlParamsTitle = RelativeLayout.LayoutParams(
            LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT
        )
        rlParamsTitle.addRule(RelativeLayout.BELOW, mediaView.id)
        rlParamsTitle.addRule(RelativeLayout.RIGHT_OF, adIcon.id)
        rlParamsTitle.topMargin = defaultMargin
        rlParamsTitle.marginEnd = defaultMargin
        rlParamsTitle.bottomMargin = defaultMargin
        title.layoutParams = rlParamsTitle
        adContainerLayout.addView(title)

        val rlParamsDescription = RelativeLayout.LayoutParams(
            LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT
        )
        rlParamsDescription.addRule(RelativeLayout.BELOW, title.id)
        rlParamsDescription.addRule(RelativeLayout.RIGHT_OF, adIcon.id)
        rlParamsDescription.marginEnd = defaultMargin
        rlParamsDescription.bottomMargin = defaultMargin
        description.layoutParams = rlParamsDescription
        adContainerLayout.addView(description)

        val heightBTN = DeviceUtils.dpToPx(cta.context, 36f).toInt()
        val rlParamsCTA = RelativeLayout.LayoutParams(
            LayoutParams.WRAP_CONTENT, heightBTN
        )
        rlParamsCTA.addRule(RelativeLayout.BELOW, description.id)
        rlParamsCTA.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
        rlParamsCTA.marginEnd = defaultMargin
        rlParamsCTA.bottomMargin = defaultMargin
        cta.setPadding(defaultMargin, 0, defaultMargin, 0)
        cta.layoutParams = rlParamsCTA
        adContainerLayout.addView(cta)

        val heightBTN2 = DeviceUtils.dpToPx(removeAds.context, 36f).toInt()
        val rlParamsBtnRemoveAds = RelativeLayout.LayoutParams(
            LayoutParams.WRAP_CONTENT, heightBTN2
        )
        rlParamsBtnRemoveAds.addRule(RelativeLayout.BELOW, description.id)
        // LEFT_OF cta places this button on the same row as cta, which is pinned to the right
        // edge.
        rlParamsBtnRemoveAds.addRule(RelativeLayout.LEFT_OF, cta.id)
        rlParamsBtnRemoveAds.marginEnd = defaultMargin
        rlParamsBtnRemoveAds.bottomMargin = defaultMargin
        removeAds.setPadding(defaultMargin, 0, defaultMargin, 0)
        removeAds.layoutParams = rlParamsBtnRemoveAds
        adContainerLayout.addView(removeAds)

        addView(adContainerLayout)
        return adContainerLayout
    }

    /**
     * Called from onAdLoaded, once the SDK has ad data. It builds the layout, then copies the
     * icon, title, description, media and CTA text from nativeAds.
     */
    fun bindAd() {
        buildLayout()
        nativeAds.downloadAndDisplayImage(adIcon, nativeAds.iconURL)
        title.text = nativeAds.adTitle
        description.text = nativeAds.adDescription
        nativeAds.setMediaView(mediaView)
        cta.text = nativeAds.ctaText
        // showSuggestRemoveAds is read only here, so it must be set before the ad finishes loading
        // to affect this ad.
        removeAds.visibility = if (showSuggestRemoveAds) VISIBLE else GONE
        removeAds.setOnClickListener(::onRemoveAdsClick)
        // Only cta, title and icon count as ad clicks; removeAds keeps its own handler, which
        // opens UpgradeVipActivity.
        nativeAds.registerClickableViews(listOf<View>(cta, title, adIcon))
        // Links the SDK ad to this wrapper, which is itself a NativeAdView.
        nativeAds.setNativeAdView(this)
    }

    /**
     * Defaults to true, so the remove-ads button shows unless a caller turns it off.
     */
    var showSuggestRemoveAds = true

    private fun onRemoveAdsClick(view: View) {
        UpgradeVipActivity.open(context)
    }

    override fun loadAd() {
        nativeAds.setPrivacyPolicyColor(Color.TRANSPARENT)
        // The listener is attached before the request is issued, so the callbacks of this request
        // reach it.
        nativeAds.setAdListener(object : NativeAdListener() {
            override fun adImpression(nativeAd: NativeAd?) {
                super.adImpression(nativeAd)
                listener.onAdImpression()
            }

            override fun onAdClicked(nativeAd: NativeAd?) {
                super.onAdClicked(nativeAd)
                listener.onAdClicked()
            }

            override fun onAdLoaded(nativeAd: NativeAd?, creativeType: AppnextAdCreativeType?) {
                super.onAdLoaded(nativeAd, creativeType)
                // The caller hears about the load before the views are filled, because
                // listener.onAdLoaded runs before bindAd.
                listener.onAdLoaded()
                bindAd()
            }

            override fun onError(nativeAd: NativeAd?, error: AppnextError?) {
                super.onError(nativeAd, error)
                listener.onAdError()
            }
        })
        // Asks for all creative types and full caching, with short, high-quality video.
        val request = NativeAdRequest()
            .setCachingPolicy(NativeAdRequest.CachingPolicy.ALL)
            .setCreativeType(NativeAdRequest.CreativeType.ALL)
            .setVideoLength(NativeAdRequest.VideoLength.SHORT)
            .setVideoQuality(NativeAdRequest.VideoQuality.HIGH)
        nativeAds.loadAd(request)
    }

    override fun setNativeBackgroundColor(color: Int) {
        // Colors this wrapper view itself, which sits behind the container that buildLayout adds.
        setBackgroundColor(color)
    }

    override fun setPrimaryTextColor(color: Int) {
        // bindAd sets only text, so a color applied here before loading survives binding.
        title.setTextColor(color)
    }

    override fun setSecondTextColor(color: Int) {
        description.setTextColor(color)
    }

    override fun setTextRemoveAds(text: String) {
        removeAds.text = text
    }

}
