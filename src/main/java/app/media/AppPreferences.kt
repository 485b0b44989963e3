/*
 * Exposes four boolean settings as extension properties on SharedPrefsStore, each one reading and
 * writing through a preference delegate bound to its own key.
 */
package app.media

import app.core.prefs.SharedPrefsStore
import app.core.prefs.WritableBooleanPreference

private val firstLaunchPref = WritableBooleanPreference("isFirstLaunch", true)
private val vipPref = WritableBooleanPreference("isVip", false)
private val ratedPref = WritableBooleanPreference("isRated")
private val shouldRatePref = WritableBooleanPreference("shouldRateInHomeActivity", false)

/**
 * The delegates are top-level values, so every SharedPrefsStore receiver goes through the same
 * delegate object.
 */
var SharedPrefsStore.isFirstLaunch: Boolean by firstLaunchPref
var SharedPrefsStore.isVip: Boolean by vipPref
/**
 * ratedPref is declared without an explicit default.
 */
var SharedPrefsStore.isRated: Boolean by ratedPref
var SharedPrefsStore.shouldRateInHomeActivity: Boolean by shouldRatePref
