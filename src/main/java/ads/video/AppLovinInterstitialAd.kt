package ads.video

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import app.ads.settings.setLastShowAdTime
import app.core.prefs.SharedPrefsStore
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxInterstitialAd
import com.video.adslibs.VideoAd

/**
 * One AppLovin MAX interstitial placement; like AdmobInterstitialAd, load retries are capped by
 * tryCount.
 */
class AppLovinInterstitialAd(private val placementId: String, val listener: VideoAdListener?) : VideoAd, MaxAdListener {

    var activity: Activity? = null
    var tryCount = 0
    var interstitialAd: MaxInterstitialAd? = null
    var reasonText: String? = ""

    override fun clearTryTime() {
        tryCount = 0
    }

    override fun isReady(): Boolean = interstitialAd?.isReady == true

    override fun loadAd(context: Context?) {
        val activity = context as? Activity ?: activity
        // The fifth call after four loads (tryCount 4) resets the count and loads nothing, so the
        // call after it starts a fresh round of four.
        if (activity == null || tryCount > 3) {
            tryCount = 0
            return
        }
        this.activity = activity
        if (interstitialAd == null) {
            interstitialAd = MaxInterstitialAd(placementId, activity)
            interstitialAd?.setListener(this)
        }
        interstitialAd?.loadAd()
        tryCount++
    }

    override fun onPause() {
    }

    override fun onResume() {
    }

    override fun reason(): String? = reasonText

    override fun show(reason: String?): Boolean {
        // When no ad is ready, a load starts and the caller is told nothing was shown.
        if (!isReady()) {
            loadAd(activity)
            return false
        }
        reasonText = reason
        interstitialAd?.showAd()
        return true
    }

    override fun onDestory() {
        interstitialAd?.destroy()
        interstitialAd = null
    }

    override fun onAdLoaded(ad: MaxAd?) {
        tryCount = 0
    }

    override fun onAdDisplayed(ad: MaxAd?) {
        // Every displayed interstitial is also reported as a reward.
        listener?.onAdStarted("AppLovinInterstitialAd")
        listener?.onReward("AppLovinInterstitialAd")
    }

    override fun onAdHidden(ad: MaxAd?) {
        listener?.onAdClosed("")
        // The show time is recorded on close, then the next ad is preloaded.
        SharedPrefsStore.setLastShowAdTime()
        loadAd(activity)
    }

    override fun onAdClicked(ad: MaxAd?) {
    }

    override fun onAdLoadFailed(adUnitId: String?, error: MaxError?) {
        // A failed load retries after 3 seconds, until the tryCount cap stops the retries.
        Handler(Looper.getMainLooper()).postDelayed({ loadAd(activity) }, 3000)
    }

    override fun onAdDisplayFailed(ad: MaxAd?, error: MaxError?) {
        listener?.onShowFailed()
    }
}
