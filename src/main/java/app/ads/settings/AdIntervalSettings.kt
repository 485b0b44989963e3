package app.ads.settings

import app.core.prefs.SharedPrefsStore
import app.core.prefs.WritableIntPreference
import app.core.prefs.WritableLongPreference

/**
 * Stored as epoch milliseconds; an unset value reads as 0, so it reads as older than any real
 * timestamp.
 */
private val lastShowAdTimeProperty =
    WritableLongPreference("lastShowAdTime", 0L)

/**
 * @see System.currentTimeMillis()
 */
var SharedPrefsStore.lastShowAdTime: Long by lastShowAdTimeProperty

/**
 * Read-only delegate; writes go through setMinAdInterval, which keeps the change check and write
 * callback.
 */
private val minAdIntervalProperty =
    WritableIntPreference("min_ad_interval", 15)

val SharedPrefsStore.min_ad_interval: Int by minAdIntervalProperty

private val maxAdIntervalProperty =
    WritableIntPreference("max_ad_interval", 200)

val SharedPrefsStore.max_ad_interval: Int by maxAdIntervalProperty

/**
 * @see System.currentTimeMillis()
 */
fun SharedPrefsStore.setLastShowAdTime() {
    lastShowAdTime = System.currentTimeMillis()
}

/**
 * Stores the new interval only when it differs from the saved one,
 * then reports the change to the preference's write callback.
 */
fun SharedPrefsStore.setMinAdInterval(value: Int) {
    // Reads with the read callback skipped so the comparison does not fire it.
    val oldValue = minAdIntervalProperty.readValue(this, this::min_ad_interval, true)
    if (oldValue == value) return
    putInt(minAdIntervalProperty.key, value)
    minAdIntervalProperty.onWriteValue(this, oldValue, value)
}
