// Stand-in for the Unity Ads SDK's banner size (com.unity3d.services.banners).
package com.unity3d.services.banners

class UnityBannerSize(val width: Int, val height: Int)
