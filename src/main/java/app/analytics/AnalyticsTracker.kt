package app.analytics

import android.os.Bundle
import app.core.tracking.EventTracker

/**
 * The app's event tracker: every event goes to Firebase Analytics and to the Facebook app events
 * logger held by AnalyticsHolder.
 */
object AnalyticsTracker : EventTracker {
    override fun track(name: String, params: Map<String, Any>) {
        val bundle = Bundle()
        // Every value is stored with toString, so numbers arrive as text.
        params.forEach { (key, value) -> bundle.putString(key, value.toString()) }
        // A null holder field skips that destination.
        AnalyticsHolder.firebaseAnalytics?.logEvent(name, bundle)
        AnalyticsHolder.appEventsLogger?.logEvent(name, bundle)
    }
}
