/*
 * Forwards events to a tracker copied from SdkConfig when this object first loads; with no
 * tracker, calls do nothing.
 */
package app.core.tracking

import app.core.SdkConfig

/**
 * @see EventTracker
 * @see SdkConfig
 */
object TrackerHolder {
    @JvmField
    var tracker: EventTracker? = SdkConfig.tracker

    fun track(name: String, params: Map<String, Any>) {
        tracker?.track(name, params)
    }
}
