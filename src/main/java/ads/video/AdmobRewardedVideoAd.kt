/*
 * Adapts the Google Mobile Ads rewarded-video object to AbstractVideoAd. createAd fetches the
 * RewardedVideoAd once and registers this object as its listener; requestAd loads the first
 * placement id. showAd shows a loaded ad, or calls reload and returns false. The SDK callbacks
 * then take over: opening clears rewardGiven, and a reward or completion reports the reward once
 * per showing. Closing notifies and reloads, and a load failure schedules reload after 5 seconds
 * on the base class handler. Pause, resume and destroy reach the SDK only while an activity is
 * set.
 */
package ads.video

import android.content.Context
import app.ads.settings.setLastShowAdTime
import app.core.prefs.SharedPrefsStore
import app.core.tracking.TrackerHolder
import app.media.Analytics
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.reward.RewardItem
import com.google.android.gms.ads.reward.RewardedVideoAd
import com.google.android.gms.ads.reward.RewardedVideoAdListener

class AdmobRewardedVideoAd(ids: List<String>, limits : List<Int>,  listener: VideoAdListener?) : AbstractVideoAd(ids, limits,listener), RewardedVideoAdListener {

    var rewardedVideoAd: RewardedVideoAd? = null

    /**
     * onRewarded and onRewardedVideoCompleted both report the reward; this flag lets whichever
     * arrives first report it for the current showing.
     */
    var rewardGiven = false


    override fun createAd(context: Context, placementIds: String) {
        // The instance is fetched and given this listener only once; later calls keep the existing
        // one.
        if(rewardedVideoAd==null) {
            rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(context)
            rewardedVideoAd?.rewardedVideoAdListener = this
        }
    }

    override fun isAdNull(): Boolean {
        return rewardedVideoAd==null
    }

    override fun requestAd() {
        // Only the first id is requested, so ids needs at least one entry, since ids[0] is read
        // without a check.
        rewardedVideoAd?.loadAd(
            ids[0],
            AdRequest.Builder().addTestDevice("TEST_DEVICE_ID_PLACEHOLDER").build()
        )
        Analytics.logVideoRequest(TrackerHolder)
    }

    override fun onPause() {
        if(rewardedVideoAd!=null&&activity!=null) {
            rewardedVideoAd?.pause(activity)
        }
    }

    override fun onResume() {
        if(rewardedVideoAd!=null&&activity!=null) {
            rewardedVideoAd?.resume(activity)
        }
    }

    override fun showAd(): Boolean {
        // An unready ad triggers reload and returns false, so the caller can try another ad.
        if(!isReady()){
            reload(activity,context)
            return false
        }
        rewardedVideoAd?.show()
        return true
    }


    override fun destroyAd() {
        // Pending delayed callbacks are removed first, so a queued failure retry does not run
        // after destroy.
        handler.removeCallbacksAndMessages(null)
        if(rewardedVideoAd!=null&&activity!=null) {
            // The reference is cleared only when an activity is available to destroy with;
            // otherwise the instance is kept.
            rewardedVideoAd?.destroy(activity)
            rewardedVideoAd = null
        }
    }


    override fun onRewardedVideoAdLeftApplication() {

    }

    override fun onRewarded(rewardItem: RewardItem) {
        if(!rewardGiven) {
            notifyReward("AdmobVideo")
            rewardGiven = true
        }
    }

    override fun onRewardedVideoAdClosed() {
        // The caller is notified before the next ad is requested.
        notifyClosed()
        reload(activity, context)
        SharedPrefsStore.setLastShowAdTime()
    }

    override fun onRewardedVideoAdFailedToLoad(error: Int) {
        // The retry is posted before the failure is logged and runs reload with whatever activity
        // and context are set when it fires, 5 seconds later.
        handler.postDelayed(object : Runnable{
            override fun run() {
                reload(activity,context)
            }
        },5000)
        val value = when (error) {
            AdRequest.ERROR_CODE_INTERNAL_ERROR -> "ERROR_CODE_INTERNAL_ERROR"
            AdRequest.ERROR_CODE_INVALID_REQUEST -> "ERROR_CODE_INTERNAL_ERROR"
            AdRequest.ERROR_CODE_NETWORK_ERROR -> "ERROR_CODE_NETWORK_ERROR"
            AdRequest.ERROR_CODE_NO_FILL -> "ERROR_CODE_NO_FILL"
            else -> "UNKNOWN"
        }
        Analytics.logVideoFailed(TrackerHolder, value)
    }

    override fun onRewardedVideoAdLoaded() {
        Analytics.logVideoLoaded(TrackerHolder)
    }

    override fun onRewardedVideoAdOpened() {
        // Cleared at each opening, so the reward of this showing is reported.
        rewardGiven = false
        Analytics.logVideoShown(TrackerHolder)
    }


    override  fun onRewardedVideoCompleted() {
        if(!rewardGiven) {
            notifyReward("AdmobVideo")
            rewardGiven = true
        }
    }

    override fun onRewardedVideoStarted() {
        // Counts a started showing and clears the base class retry counter.
        startCount++
        tryCount = 0
        listener?.onAdStarted("AdmobVideo")
    }

    override fun isReady():Boolean{
        if(rewardedVideoAd!=null&&rewardedVideoAd!!.isLoaded){
            return true
        }
        return false
    }
}
