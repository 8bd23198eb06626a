// Stand-in for the Unity Ads SDK's banner error (com.unity3d.services.banners).
package com.unity3d.services.banners

class BannerErrorInfo(val errorMessage: String, val errorCode: BannerErrorCode) {
    enum class BannerErrorCode { NO_FILL }
}
