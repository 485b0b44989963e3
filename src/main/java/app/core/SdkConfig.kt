/*
 * Shared mutable slots for the app context and event tracker; both start null.
 */
package app.core

import android.content.Context
import app.core.tracking.EventTracker

/**
 * @see SharedPrefsStore
 */
object SdkConfig {
    var appContext: Context? = null
    var tracker: EventTracker? = null
}
