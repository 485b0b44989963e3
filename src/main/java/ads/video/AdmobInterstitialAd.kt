/*
 * Wraps one Google Mobile Ads interstitial placement as a VideoAd. loadAd builds the
 * InterstitialAd once, using the placement id and a nested listener, then sends a request and
 * counts the attempt. show either shows a loaded ad and returns true, or starts another load and
 * returns false. The nested listener drives the rest of the lifecycle. On close it forwards to the
 * outer listener and loads the next ad; on a load failure it logs a label and retries after 3
 * seconds through RetryLoadTask; on a successful load it resets the attempt counter.
 */
package ads.video

import android.content.Context
import android.os.Handler
import app.ads.settings.setLastShowAdTime
import app.core.prefs.SharedPrefsStore
import app.core.tracking.TrackerHolder
import app.media.Analytics
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.video.adslibs.VideoAd

class AdmobInterstitialAd(private var placementId: String, val listener: VideoAdListener?) :
    VideoAd {

    /**
     * Context from the last loadAd that received a non-null one; show reuses it to start a load
     * when nothing is ready.
     */
    var context: Context? = null
    /**
     * Counts requests since the last successful load or clearTryTime. For a failing placement the
     * count goes 0, 1, 2, 3 across four requests, reaching 4. The next retry sees 4 > 3, resets
     * the count to 0 and sends nothing, which ends that chain of retries.
     */
    var tryCount: Int = 0
    var interstitialAd: InterstitialAd? = null
    /**
     * Reason passed to the last successful show; VideoAdManager's fallback reads it through
     * reason() and hands it to the next ad.
     */
    var reasonText: String? = ""

    override fun clearTryTime() {
        tryCount = 0
    }

    override fun isReady(): Boolean {
        // False before the first loadAd, because the ad object is still null.
        if(interstitialAd!=null&&interstitialAd!!.isLoaded){
            return true
        }
        return false
    }

    override fun loadAd(context: Context?) {
        // Without a context nothing can be built, so the call only resets the counter; a later
        // loadAd starts a fresh series.
        if(context==null||tryCount>3){
            tryCount = 0
            return
        }
        this.context = context
        // The ad object and its listener are created once and reused for every later request.
        if(interstitialAd==null) {
            interstitialAd = InterstitialAd(context)
            interstitialAd?.adUnitId = placementId
            interstitialAd?.adListener = AdmobInterstitialListener(
                this,
                context
            )
        }
        interstitialAd?.loadAd(
            AdRequest.Builder().addTestDevice("TEST_DEVICE_ID_PLACEHOLDER").build()
        )
        tryCount++
        Analytics.logInterstitialRequest(TrackerHolder)
    }

    override fun onPause() {
    }

    override fun onResume() {
    }

    override fun reason(): String? {
        return reasonText
    }

    override fun show(reason: String?):Boolean {
        // With no loaded ad, this starts a load with the stored context and reports failure, so
        // the caller can move on to another ad.
        if(interstitialAd==null || !interstitialAd!!.isLoaded){
            loadAd(context)
            return false
        }
        if(interstitialAd!=null&&interstitialAd!!.isLoaded) {
            reasonText = reason
            interstitialAd?.show()
            return true
        }
        return false
    }

    override fun onDestory() {
    }

    /**
     * Holds the owner and the context so its callbacks can reload the same ad object.
     */
    class AdmobInterstitialListener(val owner : AdmobInterstitialAd, val context: Context) :  AdListener() {

        override fun onAdClosed() {
            super.onAdClosed()
            owner.listener?.onAdClosed("")
            SharedPrefsStore.setLastShowAdTime()
            // The next ad is requested as soon as this one closes, so one is usually loaded before
            // the next show.
            owner.loadAd(context)
        }

        override fun onAdFailedToLoad(error: Int) {
            super.onAdFailedToLoad(error)
            // Turns the SDK error code into a label for analytics; codes not listed become
            // UNKNOWN.
            val value = when (error) {
                AdRequest.ERROR_CODE_INTERNAL_ERROR -> "ERROR_CODE_INTERNAL_ERROR"
                AdRequest.ERROR_CODE_INVALID_REQUEST -> "ERROR_CODE_INTERNAL_ERROR"
                AdRequest.ERROR_CODE_NETWORK_ERROR -> "ERROR_CODE_NETWORK_ERROR"
                AdRequest.ERROR_CODE_NO_FILL -> "ERROR_CODE_NO_FILL"
                else -> "UNKNOWN"
            }
            Analytics.logInterstitialFailed(TrackerHolder, value)
            // The retry goes through loadAd, so it counts against tryCount; Handler() binds to the
            // Looper of the thread running this callback.
            Handler().postDelayed(RetryLoadTask(this),3000)
        }

        override fun onAdLoaded() {
            super.onAdLoaded()
            // A successful load resets the counter, so later failures get a full set of retries.
            owner.tryCount = 0
            Analytics.logInterstitialLoaded(TrackerHolder)
        }

        override fun onAdOpened() {
            super.onAdOpened()
            // Opening reports both a start and a reward, so this interstitial counts as rewarded
            // as soon as it is shown.
            owner.listener?.onAdStarted("AdmobInterstitialAd")
            owner.listener?.onReward("AdmobInterstitialAd")
            Analytics.logInterstitialShown(TrackerHolder)
        }

        class RetryLoadTask(val listener: AdmobInterstitialListener) : Runnable{
            override fun run() {
                listener.owner.loadAd(listener.context)
            }
        }
    }
}
