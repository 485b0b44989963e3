package ads.video

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import com.video.adslibs.VideoAd

/**
 * A rewarded-video placement: loads the first of its placement ids, retries up to four requests in
 * a row, and shows at most limits[0] times (0: no limit).
 */
abstract class AbstractVideoAd(val ids: List<String>, val limits: List<Int>, val listener: VideoAdListener?) : VideoAd {

    var context: Context? = null
    var activity: Activity? = null
    var tryCount = 0
    var startCount = 0
    var reasonText: String? = ""
    val handler = Handler(Looper.getMainLooper())

    abstract fun createAd(context: Context, placementIds: String)
    abstract fun isAdNull(): Boolean
    abstract fun requestAd()
    abstract fun showAd(): Boolean
    abstract fun destroyAd()

    override fun clearTryTime() {
        tryCount = 0
    }

    /**
     * A Context that is an Activity replaces the stored activity; any other Context keeps the
     * stored one.
     */
    override fun loadAd(context: Context?) = reload(context as? Activity ?: activity, context)

    fun reload(activity: Activity?, context: Context?) {
        // Four requests pass (tryCount 0 to 3), then loading stops until clearTryTime resets the
        // count.
        if (context == null || ids.isEmpty() || tryCount > 3) return
        this.context = context
        // A null activity leaves the one stored earlier in place.
        activity?.let { this.activity = it }
        // The ad object is created once, from the first id, and reused by later requests.
        if (isAdNull()) createAd(context, ids[0])
        tryCount++
        requestAd()
    }

    override fun show(reason: String?): Boolean {
        val limit = limits.firstOrNull() ?: 0
        // With limit 3, any show once startCount is 3 or more is refused; a limit of 0, or no
        // limits, never refuses.
        if (limit > 0 && startCount >= limit) return false
        reasonText = reason
        return showAd()
    }

    override fun reason(): String? = reasonText

    override fun onDestory() = destroyAd()

    fun notifyReward(key: String) {
        listener?.onReward(key)
    }

    fun notifyClosed() {
        listener?.onAdClosed(reasonText ?: "")
    }
}
