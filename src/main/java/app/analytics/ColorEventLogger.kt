/*
 * Tracks "ChangeColor" with empty properties, skipped while the tracker is null.
 */
package app.analytics

import app.core.tracking.TrackerHolder

/** 上报切换颜色事件。 */
fun TrackerHolder.logChangeColor() {
    TrackerHolder.tracker?.track("ChangeColor", hashMapOf<String, Any>())
}
