package unnamed

/** The rate-the-app prompt: android-rate's AppRate. */
typealias BottomBarHelper = hotchemi.android.rate.AppRate
