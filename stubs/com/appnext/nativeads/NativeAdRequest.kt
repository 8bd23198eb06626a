// Stand-in for the Appnext ad SDK's native-ad request (com.appnext.nativeads). No ad ever fills, so
// the request's options change nothing.
package com.appnext.nativeads

class NativeAdRequest {
    enum class CachingPolicy { ALL }
    enum class CreativeType { ALL }
    enum class VideoLength { SHORT }
    enum class VideoQuality { HIGH }

    fun setCachingPolicy(policy: CachingPolicy): NativeAdRequest = this

    fun setCreativeType(type: CreativeType): NativeAdRequest = this

    fun setVideoLength(length: VideoLength): NativeAdRequest = this

    fun setVideoQuality(quality: VideoQuality): NativeAdRequest = this
}
