package unnamed

object InterstitialAds {

    /** The interstitial listener as Splash writes it. */
    abstract class AdListener : AdCallbacks.Listener
}
