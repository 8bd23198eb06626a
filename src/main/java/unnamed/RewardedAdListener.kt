/*
 * Abstract rewarded-video listener base built on AdCallbacks with both arguments null.
 */
package unnamed

import com.facebook.ads.RewardedVideoAdListener

abstract class RewardedAdListener protected constructor() : AdCallbacks(null, null), RewardedVideoAdListener
