// Stand-in for the maker's in-house ads library (com.video.adslibs): the ad network names that a
// placement's "type" in the config takes.
package com.video.adslibs

enum class VideoType(val value: String) {
    ADMOB("admob"),
    FACEBOOK("facebook"),
    MOPUB("mopub"),
    APPLOVIN("applovin"),
    VUNGLE("vungle"),
    UNITY("unity"),
    ADMOB_INTERSTITIAL("admob_interstitial"),
    FACEBOOK_INTERSTITIAL("facebook_interstitial"),
    MOPUB_INTERSTITIAL("mopub_interstitial"),
    APPLOVIN_INTERSTITIAL("applovin_interstitial")
}
