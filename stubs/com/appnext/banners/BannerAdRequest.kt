// Stand-in for the Appnext ad SDK's banner request (com.appnext.banners).
package com.appnext.banners

class BannerAdRequest
