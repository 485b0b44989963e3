package app.core.prefs

/**
 * @see SharedPrefsStore
 */
private val launchTimeProperty =
    WritableLongPreference("launchTime", 0L)

/**
 * @see SharedPrefsStore
 */
var SharedPrefsStore.launchTime by launchTimeProperty
