// Stand-in for the maker's in-house ads library (com.video.adslibs): the ad placement contract the
// app's own ad classes implement.
package com.video.adslibs

import android.content.Context

interface VideoAd {
    fun clearTryTime()
    fun isReady(): Boolean
    fun loadAd(context: Context?)
    fun onPause()
    fun onResume()
    fun reason(): String?

    /** Shows the ad if it is loaded; false lets the caller try the next one. */
    fun show(reason: String?): Boolean
    fun onDestory()
}
