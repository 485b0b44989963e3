/*
 * Holds process-wide, nullable references to a Firebase Analytics instance and a Facebook app
 * events logger; both start null.
 */
package app.analytics

import android.annotation.SuppressLint
import com.facebook.appevents.AppEventsLogger
import com.google.firebase.analytics.FirebaseAnalytics

/**
 * Firebase 与 Facebook 实例缓存。
 */
object AnalyticsHolder {
    @SuppressLint("StaticFieldLeak")
    @JvmField
    var firebaseAnalytics: FirebaseAnalytics? = null

    @SuppressLint("StaticFieldLeak")
    @JvmField
    var appEventsLogger: AppEventsLogger? = null
}
