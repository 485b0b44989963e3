package app.ui.callbacks

import android.util.Log
import ads.video.AdListener2
import ads.video.VideoAdManager
import app.common.utils.isVip
import app.core.prefs.SharedPrefsStore

object AdSubscriber : j.a.i_2<String> {
    override fun a(emitter: j.a.h_2<String>) {
        try {
            if (!isVip(SharedPrefsStore)) {
                VideoAdManager.showIfAllowed(1, "", AdCallbackAdapter(emitter))
            } else {
                emitter.a()
            }
        } catch (e: Exception) {
            emitter.a()
        }
    }

    class AdCallbackAdapter(
        private val emitter: j.a.h_2<String>
    ) : AdListener2 {
        override fun onError() {
            emitter.a()
            Log.d("TrimActivity", "AD onError")
        }

        override fun onClosed(p0: String) {
            emitter.a()
            Log.d("TrimActivity", "AD onClosed")
        }

        override fun onShown(p0: String) {}
        override fun onClicked(p0: String) {}
    }
}
