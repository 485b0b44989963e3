/*
 * Shows a video ad to non-VIP users and completes the stream when the ad closes or fails to show.
 * VIP users get an immediate completion. The stream never emits an item, so downstream code can
 * chain work after the ad with completion as its only signal.
 */
package app.ui.callbacks

import android.util.Log
import ads.video.VideoAdListener
import ads.video.VideoAdManager
import app.media.isVip
import app.core.prefs.SharedPrefsStore
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

object AdSubscriber : ObservableOnSubscribe<String> {
    override fun subscribe(emitter: ObservableEmitter<String>) {
        try {
            if (!SharedPrefsStore.isVip) {
                VideoAdManager.showIfAllowed(1, "", AdCallbackAdapter(emitter))
            } else {
                emitter.onComplete()
            }
        } catch (e: Exception) {
            // An exception while checking VIP status or starting the ad still completes, so a
            // subscriber waiting on this stream is not left hanging.
            emitter.onComplete()
        }
    }

    class AdCallbackAdapter(
        private val emitter: ObservableEmitter<String>
    ) : VideoAdListener {
        override fun onShowFailed() {
            emitter.onComplete()
            Log.d("TrimActivity", "AD onError")
        }

        override fun onAdClosed(key: String) {
            emitter.onComplete()
            Log.d("TrimActivity", "AD onClosed")
        }

        /**
         * Start and reward events neither emit nor complete; only a close or a show failure ends
         * the stream.
         */
        override fun onAdStarted(key: String) {}
        override fun onReward(key: String) {}
    }
}
