// Stand-in for the Appnext ad SDK's banner sizes (com.appnext.banners).
package com.appnext.banners

enum class BannerSize {
    BANNER, LARGE_BANNER
}
