/*
 * Picks and shows ads from two ordered lists kept in one shared object. init turns a config's
 * placements into VideoAd instances stored in placementMap. It copies those from the video
 * placement list into primaryAds and those from the rewarded list into secondaryAds. showIfAllowed
 * applies the show-interval rules; startShow then walks the chosen list and keeps the first ad
 * whose show returns true. Every ad built by init reports to forwarder, which relays events to the
 * current callback and, on a failed show, tries the ads after currentAd. When nothing shows, a
 * delayed message makes ReloadHandler clear and reload that list a minute later.
 */
package ads.video

import android.annotation.SuppressLint
import android.app.Activity
import android.os.Handler
import android.os.Message
import app.ads.settings.lastShowAdTime
import app.ads.settings.max_ad_interval
import app.ads.settings.min_ad_interval
import app.core.prefs.SharedPrefsStore
import com.video.adslibs.VideoAd
import com.pellarex.vfx.common.config.VideoAdConfig
import com.pellarex.vfx.common.config.VideoPlacementId
import com.video.adslibs.VideoType

@SuppressLint("StaticFieldLeak")
object VideoAdManager {

    /**
     * Keys are placement ids for interstitials, and the type value for the single AdMob rewarded
     * ad. The map survives repeated init calls, so a key seen before keeps its existing instance.
     */
    var placementMap : MutableMap<String, VideoAd> = mutableMapOf()

    var primaryAds  : MutableList<VideoAd> = mutableListOf()
    var secondaryAds : MutableList<VideoAd> = mutableListOf()

    /**
     * Ad last shown by startShow or by the fallback; onShowFailed starts its search right after
     * it.
     */
    var currentAd : VideoAd? = null
    /**
     * Set by AppLovinInitListener; ReloadHandler loads with it, so a reload before that passes
     * null.
     */
    var activity : Activity? = null
    var config:VideoAdConfig? = null

    /**
     * List type 1 means primaryAds and 2 means secondaryAds everywhere in this object.
     */
    var listType = 1

    /**
     * List searched by the forwarder's fallback; every startShow overwrites it.
     */
    var currentListType = listType

    /**
     * Listener of the show in progress. It is cleared only when a show fails for good, after which
     * ad events go nowhere until the next startShow.
     */
    var callback : VideoAdListener? = null

    /**
     * The message's what field is the list type. Each ad's try counter is cleared before loadAd,
     * so a counter left over from earlier failures does not stop the new load.
     */
    class ReloadHandler : Handler(){
        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)
            msg?.let {
                if (it.what == 1) {
                    primaryAds.forEach {
                        it.clearTryTime()
                        it.loadAd(activity)
                    }
                } else if (it.what == 2) {
                    secondaryAds.forEach {
                        it.clearTryTime()
                        it.loadAd(activity)
                    }
                }
            }
        }
    }

    /**
     * Handler() binds to the Looper of the thread that first touches VideoAdManager.
     */
    val reloadHandler = ReloadHandler()

    /**
     * Builds the ads of the config's placements: one per interstitial pid, and one rewarded video
     * ad for the rewarded placements; primaryAds are the interstitials, secondaryAds the rewarded
     * ones.
     */
    fun init(config: VideoAdConfig?) {
        // Gathers AdMob rewarded placements by type, one entry per pid; the interstitial types are
        // built straight into placementMap by groupByType instead.
        val groupMap = mutableMapOf<String, MutableMap<String, VideoPlacementId>>()
        groupByType(groupMap, config?.appLovinMediaVideoPlacementIds, forwarder)
        groupByType(groupMap, config?.appLovinMediaRewardedVideoPlacementId, forwarder)
        // All AdMob rewarded placements from both lists share one AdmobRewardedVideoAd in
        // insertion order. For example, pids A then B give ids [A, B], and A is the one requested.
        // It is built only when absent, so a later init with new pids keeps the first list.
        groupMap[VideoType.ADMOB.value]?.values?.let { ids ->
            if (placementMap[VideoType.ADMOB.value] == null) {
                placementMap[VideoType.ADMOB.value] = AdmobRewardedVideoAd(ids.map { it.pid }, ids.map { it.limitTime }, forwarder)
            }
        }
        // Both lists are rebuilt in config order, which is the order startShow tries them.
        primaryAds.clear()
        collectLoaded(config?.appLovinMediaVideoPlacementIds, primaryAds)
        secondaryAds.clear()
        collectLoaded(config?.appLovinMediaRewardedVideoPlacementId, secondaryAds)
    }

    /**
     * Stops at the first ad whose show returns true; a listType other than 1 or 2 shows nothing
     * and goes straight to the failure path.
     */
    fun startShow(listType: Int,callback:VideoAdListener?,reason : String) {
        var displayed = false
        this.callback = callback
        currentListType = listType
        if (listType == 1) {
            for (ad in primaryAds) {
                if (ad.show(reason)) {
                    currentAd = ad
                    displayed = true
                    break
                }
            }
        } else if (listType == 2) {
            for (ad in secondaryAds) {
                if (ad.show(reason)) {
                    currentAd = ad
                    displayed = true
                    break
                }
            }
        }

        if (!displayed) {
            // At most one reload per list is pending, so a repeat failure within the minute does
            // not push the reload further out; 60000 ms is one minute.
            if (!reloadHandler.hasMessages(listType)) {
                reloadHandler.sendEmptyMessageDelayed(listType, 60000)
            }
            // Clearing the callback keeps later ad events from reaching a caller that was already
            // told the show failed.
            this.callback?.onShowFailed()
            this.callback = null
        }
    }

    fun showIfAllowed(listType: Int,reason : String,callback:VideoAdListener?) {
        // startShow gets NoOpCallback when no callback was passed, but the refusal path below uses
        // the raw callback and does nothing when it is null.
        val listener = callback?:NoOpCallback()
        // Always show after the max interval; otherwise skip while the min interval has not passed
        val lastShowTime = SharedPrefsStore.lastShowAdTime
        var mayShow = lastShowTime==0L
        if (!mayShow) {
            val maxInterval = System.currentTimeMillis() - SharedPrefsStore.lastShowAdTime > SharedPrefsStore.max_ad_interval * 1000
            if (maxInterval) {
                mayShow = true
            }
        }
        if (!mayShow) {
            mayShow = lastShowTime==0L
        }
        if (!mayShow) {
            // Intervals are stored in seconds and compared in milliseconds. With a min interval of
            // 30, an ad last shown 45 s ago passes, while one shown 10 s ago is refused with
            // onAdClosed("notImpression"). A stored time of 0 always passes.
            mayShow = System.currentTimeMillis() - SharedPrefsStore.lastShowAdTime >= SharedPrefsStore.min_ad_interval * 1000
        }
        if (!mayShow) {
            callback?.onAdClosed("notImpression")
        } else {
            startShow(listType, listener, reason)
        }
    }

    /**
     * Network video types are only grouped into groupMap by type and then pid, with a repeated pid
     * overwriting the earlier entry. AdMob and AppLovin interstitials are built directly into
     * placementMap once per pid with the given listener. Any other type is ignored.
     */
    fun groupByType(groupMap : MutableMap<String,MutableMap<String,VideoPlacementId>>, placementIds:List<VideoPlacementId>?, videoFrameListener: VideoAdListener?){

        placementIds?.let {
            for (id in it) {
                when {
                    id.type == VideoType.ADMOB.value -> {
                        // Gets or creates the per-type map, so the first placement of a type
                        // creates it.
                        var map = groupMap[id.type]
                        map = map?: mutableMapOf()
                        map[id.pid] = id
                        groupMap[id.type] = map
                    }
                    id.type == VideoType.FACEBOOK.value -> {
                        var map = groupMap[id.type]
                        map = map?: mutableMapOf()
                        map[id.pid] = id
                        groupMap[id.type] = map
                    }
                    id.type == VideoType.MOPUB.value -> {
                        var map = groupMap[id.type]
                        map = map?: mutableMapOf()
                        map[id.pid] = id
                        groupMap[id.type] = map
                    }
                    id.type == VideoType.APPLOVIN.value -> {
                        var map = groupMap[id.type]
                        map = map?: mutableMapOf()
                        map[id.pid] = id
                        groupMap[id.type] = map
                    }
                    id.type == VideoType.ADMOB_INTERSTITIAL.value -> {
                        // An existing instance is kept, so a listener passed on a later call does
                        // not replace the first one.
                        var ad = placementMap[id.pid]
                        if(ad == null){
                            ad = AdmobInterstitialAd(
                                id.pid,
                                videoFrameListener
                            )
                            placementMap[id.pid] = ad
                        }
                    }
                    id.type == VideoType.APPLOVIN_INTERSTITIAL.value -> {
                        var ad = placementMap[id.pid]
                        if(ad == null){
                            ad = AppLovinInterstitialAd(
                                id.pid,
                                videoFrameListener
                            )
                            placementMap[id.pid] = ad
                        }
                    }
                }
            }
        }
    }

    /**
     * Copies built ads into videos in config order, skipping entries with no built ad. Network
     * types are looked up by type value and added only once. Every other type is looked up by pid
     * and added for each listed entry, so a pid listed twice appears twice.
     */
    fun collectLoaded(placementIds:List<VideoPlacementId>?, videos : MutableList<VideoAd>){
        placementIds?.let {
            for (id in it) {
                when {
                    id.type == VideoType.FACEBOOK.value -> {
                        if (placementMap[id.type] != null && !videos.contains(
                                placementMap[id.type]
                            )
                        ) {
                            videos.add(placementMap[id.type]!!)
                        }
                    }
                    id.type == VideoType.ADMOB.value -> {
                        if (placementMap[id.type] != null && !videos.contains(
                                placementMap[id.type]
                            )
                        ) {
                            videos.add(placementMap[id.type]!!)
                        }
                    }
                    id.type == VideoType.MOPUB.value -> {
                        if (placementMap[id.type] != null && !videos.contains(
                                placementMap[id.type]
                            )
                        ) {
                            videos.add(placementMap[id.type]!!)
                        }
                    }
                    id.type == VideoType.APPLOVIN.value -> {
                        if (placementMap[id.type] != null && !videos.contains(
                                placementMap[id.type]
                            )
                        ) {
                            videos.add(placementMap[id.type]!!)
                        }
                    }
                    id.type == VideoType.VUNGLE.value -> {
                        if (placementMap[id.pid] != null
                        ) {
                            videos.add(placementMap[id.pid]!!)
                        }
                    }
                    id.type == VideoType.UNITY.value -> {
                        if (placementMap[id.pid] != null
                        ) {
                            videos.add(placementMap[id.pid]!!)
                        }
                    }
                    id.type == VideoType.ADMOB_INTERSTITIAL.value -> {
                        if (placementMap[id.pid] != null) {
                            videos.add(placementMap[id.pid]!!)
                        }
                    }
                    id.type == VideoType.FACEBOOK_INTERSTITIAL.value -> {
                        if (placementMap[id.pid] != null) {
                            videos.add(placementMap[id.pid]!!)
                        }
                    }
                    id.type == VideoType.MOPUB_INTERSTITIAL.value -> {
                        if (placementMap[id.pid] != null) {
                            videos.add(placementMap[id.pid]!!)
                        }
                    }
                    id.type == VideoType.APPLOVIN_INTERSTITIAL.value -> {
                        if (placementMap[id.pid] != null) {
                            videos.add(placementMap[id.pid]!!)
                        }
                    }
                }
            }
        }
    }

    /**
     * Relays each event to whichever callback is current when the event arrives, not the one set
     * when the ad was built.
     */
    class CallbackForwarder : VideoAdListener{
        override fun onAdClosed(key: String) {
            callback?.onAdClosed(key)
        }

        override fun onReward(key: String) {
            callback?.onReward(key)
        }

        override fun onAdStarted(key: String) {
            callback?.onAdStarted(key)
        }

        override fun onShowFailed() {
            // An unknown list type falls back to primaryAds.
            val adList: List<VideoAd> = when {
                currentListType == 1 -> {
                    primaryAds
                }
                currentListType == 2 -> {
                    secondaryAds
                }
                else -> {
                    primaryAds
                }
            }
            // indexOf gives -1 when currentAd is null or belongs to the other list. With [A, B, C]
            // and currentAd A, B and then C are tried; with currentAd C the failure is reported at
            // once.
            var index = adList.indexOf(currentAd)
            var reshow = false
            // Fallback tries the ads after currentAd, up to the last of the list; if currentAd is
            // the last ad or not in the list, the failure goes straight to the caller.
            if(index in 0 until (adList.size-1)) {
                for (ad in adList.subList(index + 1, adList.size)) {
                    // The next ad gets the reason stored on currentAd; for an AdmobInterstitialAd
                    // that is the reason of its last successful show.
                    if (ad.show(currentAd?.reason())) {
                        currentAd = ad
                        reshow = true
                        break
                    }
                }
                if(!reshow){
                    callback?.onShowFailed()
                    callback = null
                }
            }else{
                callback?.onShowFailed()
                callback = null
            }
        }
    }

    //转发 currentListType 队列中的播放
    val forwarder = CallbackForwarder()


    /**
     * Accepts every event and does nothing; startShow gets it when showIfAllowed receives no
     * callback.
     */
    class NoOpCallback : VideoAdListener {
        override fun onAdClosed(key: String){

        }

        override fun onReward(key: String){

        }

        override fun onAdStarted(key: String){

        }

        override fun onShowFailed() {

        }
    }

}
