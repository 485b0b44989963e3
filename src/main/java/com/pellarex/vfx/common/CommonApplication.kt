package com.pellarex.vfx.common

import android.app.Application
import android.content.Context
import app.analytics.AnalyticsHolder
import app.analytics.AnalyticsTracker
import app.core.SdkConfig
import app.core.tracking.TrackerHolder
import com.facebook.FacebookSdk
import com.facebook.appevents.AppEventsLogger
import com.google.android.gms.ads.MobileAds
import com.google.firebase.analytics.FirebaseAnalytics

/**
 * The application: hands its context and the event tracker to the SDK-level holders before any
 * screen starts.
 */
class CommonApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        // Set first, because the accessors below and the SDK holders read it.
        ins = this
        SdkConfig.appContext = this
        AnalyticsHolder.firebaseAnalytics = FirebaseAnalytics.getInstance(this)
        // The SDK is initialized before the logger is made from it.
        FacebookSdk.sdkInitialize(this)
        AnalyticsHolder.appEventsLogger = AppEventsLogger.newLogger(this)
        MobileAds.initialize(this)
        // The tracker is set after the analytics holders are filled, and TrackerHolder gets the
        // same instance.
        SdkConfig.tracker = AnalyticsTracker
        TrackerHolder.tracker = SdkConfig.tracker
    }

    companion object {
        /**
         * Reading this before onCreate throws.
         */
        lateinit var ins: CommonApplication

        /** Effect covers: 2 shows the animated cover, anything else the static icon. */
        var mode = 1

        /** Render quality: 0 low, 1 standard, 2 high. */
        var qualityIndex = 1

        /**
         * Same value as qualityIndex.
         */
        val qualityLevel get() = qualityIndex

        val appContext: Context get() = ins
        val context: Context get() = ins

        fun getInstance(): Context = ins
        fun getApplication(): Context = ins
    }
}
