package com.pellarex.vfx.host

import android.content.Context
import com.video.adslibs.VideoAd

/** An ad network's ad in one of VideoAdManager's lists: it shows or not, noting each try by its name. */
class ListedAd(val name: String = "", val shows: Boolean = true, val tried: MutableList<String> = ArrayList()) : VideoAd {
    /**
     * Each try is noted, shown or not. Ads that share one tried list record the order in which
     * they were tried.
     */
    override fun show(reason: String?) = shows.also { tried.add(name) }
    override fun isReady() = shows
    override fun clearTryTime() {}
    override fun loadAd(context: Context?) {}
    override fun onPause() {}
    override fun onResume() {}
    override fun reason(): String? = ""
    override fun onDestory() {}
}
