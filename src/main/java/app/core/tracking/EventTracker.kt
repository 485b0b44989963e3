/*
 * Contract for sending named events with parameters; logEvent simply forwards to track.
 */
package app.core.tracking

/**
 * @see TrackerHolder
 */
interface EventTracker {
    fun track(name: String, params: Map<String, Any>)

    fun logEvent(name: String, params: Map<String, Any>) = track(name, params)
}
