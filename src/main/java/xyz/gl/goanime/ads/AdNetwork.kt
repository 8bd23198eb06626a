package xyz.gl.goanime.ads

/** The ad networks AdWrapperFactory builds wrappers for; the setting adNetwork names one in lower case. */
enum class AdNetwork {
    ADMOB, UNITY, FACEBOOK, APPLOVIN, APPNEXT, PANGLE, MAX, IRONSOURCE
}
