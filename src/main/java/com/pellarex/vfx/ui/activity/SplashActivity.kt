/*
 * Drives the launch screen: it logs a launch event, collects product ids from the cached config,
 * starts a purchase query, and requests a fresh remote config with a 7-second timeout. Whether
 * that request succeeds or fails, doFinally then starts the billing connection and SKU query on
 * the main thread. AppConfigManager.appConfigBean is the shared state that is replaced by the
 * config consumers and read by the product-id and SKU-update steps. The companion methods are
 * static entry points: one leaves for the home screen only while navigateEnabled is true, and the
 * other copies SKU details into the matching config items.
 */
package com.pellarex.vfx.ui.activity

import android.annotation.SuppressLint
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.ads.settings.setMinAdInterval
import app.billing.BillingManager
import app.core.prefs.SharedPrefsStore
import app.core.tracking.TrackerHolder
import app.media.Analytics
import app.network.ApiClient
import app.ui.callbacks.ListReadyConsumer
import app.ui.callbacks.PurchaseQueryConsumer
import app.ui.callbacks.SplashErrorConsumer
import app.ui.callbacks.SplashStartRunnable
import app.ui.callbacks.SubsQueryFunction
import com.android.billingclient.api.SkuDetails
import com.blankj.utilcode.util.AppUtils
import com.pellarex.vfx.common.config.AppConfigBean
import com.pellarex.vfx.common.config.AppConfigManager
import com.video.basemoudle.bossPlatform.BossPlatform
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

@SuppressLint("CheckResult")
class SplashActivity : AppCompatActivity() {
    var billingClient: BillingManager? = null
    /**
     * Holds the SKU query subscription so goHomeIfAllowed can dispose it before leaving, which
     * stops later emissions from being handled.
     */
    var countdownDisposable: Disposable? = null

    /**
     * Cleared by the once-per-version block in onCreate; while it is false, goHomeIfAllowed does
     * nothing.
     */
    var navigateEnabled = true

    /**
     * Filled in onCreate from the cached config, keeping lifetime ids apart from the monthly and
     * yearly ids.
     */
    val lifetimeInApp = ArrayList<String>()
    val monthYearInApp = ArrayList<String>()

    private class ConfigLoadedConsumer : Consumer<AppConfigBean> {
        override fun accept(bean: AppConfigBean) {
            // Replaces the shared config first, so the ad interval stored next comes from the
            // fetched values.
            AppConfigManager.appConfigBean = bean
            SharedPrefsStore.setMinAdInterval(bean.ui_params_config.intInterval)
        }

        companion object {
            val instance = ConfigLoadedConsumer()
        }
    }

    private class ConfigErrorConsumer : Consumer<Throwable> {
        override fun accept(ignored: Throwable) {
            // Any error, including the 7-second timeout, swaps in the config from buildConfig, so
            // later steps do not read a cleared or stale one.
            AppConfigManager.appConfigBean = AppConfigManager.buildConfig()
        }

        companion object {
            val instance = ConfigErrorConsumer()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val params = HashMap<String, Any>()
        TrackerHolder.tracker?.track("LaunchApp", params)

        // Once per app version: drop the cached config and stay on the splash until the new one is loaded
        Analytics.runOnce(SharedPrefsStore, "OnlyOnceWaitConfig" + AppUtils.getAppVersionCode()) {
            AppConfigManager.clearConfig()
            navigateEnabled = false
        }

        // This reads the config cached before this launch's request; if appConfigBean or
        // iap_config is null, both id lists stay empty.
        val iapConfig = AppConfigManager.appConfigBean?.iap_config
        if (iapConfig != null) {
            iapConfig.lifetimeItem?.productId?.let { lifetimeInApp.add(it) }
            iapConfig.monthlyItem?.productId?.let { monthYearInApp.add(it) }
            iapConfig.yearlyItem?.productId?.let { monthYearInApp.add(it) }
        }

        // Falls back to an empty key when no config is cached.
        val publicKey = AppConfigManager.appConfigBean?.iap_config?.publicKey ?: ""
        billingClient = BillingManager(this, publicKey)
        billingClient!!.queryPurchases()
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe(PurchaseQueryConsumer(this))

        val configParams = HashMap<String, String>()
        configParams["client_name"] = "Android_UltraFX"
        configParams["client_version"] = "1"
        configParams["env"] = if (AppUtils.isAppDebug()) "dev" else "app"
        configParams["category"] = "videoEffect_config,iap_config,music_config,ui_params_config,video_ad_config"

        // The access key is generated from configParams itself, so every entry must be set before
        // this line.
        val configRequest = (if (AppUtils.isAppDebug())
            ApiClient.configService.getDebugConfig(1, BossPlatform.generateAccessKey(configParams), configParams)
        else
            ApiClient.configService.getConfig(BossPlatform.generateAccessKey(configParams), configParams))
            .timeout(7, TimeUnit.SECONDS)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

        // Runs after the config request ends either way: loads the SKU details, then leaves the splash
        val queryCountdownTask = Action {
            // The 3-second timeout bounds the connection and SKU query, and the resulting
            // disposable is kept for goHomeIfAllowed.
            countdownDisposable = billingClient?.startServiceConnection2()
                ?.flatMap(SubsQueryFunction(this), false, Int.MAX_VALUE)
                ?.timeout(3, TimeUnit.SECONDS)
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe(
                    ListReadyConsumer(this),
                    SplashErrorConsumer(this),
                    SplashStartRunnable(this)
                )
        }

        // doFinally runs after the success or error consumer has set appConfigBean, so the SKU
        // query starts only once a config is in place.
        configRequest
            .doFinally(queryCountdownTask)
            .subscribe(ConfigLoadedConsumer.instance, ConfigErrorConsumer.instance)
    }

    companion object {
        @JvmStatic
        fun goHomeIfAllowed(activity: SplashActivity) {
            // When navigation is disabled, the splash stays open and the countdown keeps running.
            if (activity.navigateEnabled) {
                activity.countdownDisposable?.dispose()
                HomeActivity.start(activity)
                activity.finish()
            }
        }

        @JvmStatic
        fun updateSkuDetails(activity: SplashActivity, skuDetailsList: List<SkuDetails>) {
            for (skuDetails in skuDetailsList) {
                val monthlyProductId = AppConfigManager.appConfigBean?.iap_config?.monthlyItem?.productId
                // contains is a substring test, so productId "pro_monthly_v2" matches sku
                // "pro_monthly", and a single SkuDetails can update several items.
                if (monthlyProductId != null && monthlyProductId.contains(skuDetails.sku)) {
                    AppConfigManager.appConfigBean?.iap_config?.monthlyItem?.updateSkuBean(skuDetails)
                }
                val yearlyProductId = AppConfigManager.appConfigBean?.iap_config?.yearlyItem?.productId
                if (yearlyProductId != null && yearlyProductId.contains(skuDetails.sku)) {
                    AppConfigManager.appConfigBean?.iap_config?.yearlyItem?.updateSkuBean(skuDetails)
                }
                val lifetimeProductId = AppConfigManager.appConfigBean?.iap_config?.lifetimeItem?.productId
                if (lifetimeProductId != null && lifetimeProductId.contains(skuDetails.sku)) {
                    AppConfigManager.appConfigBean?.iap_config?.lifetimeItem?.updateSkuBean(skuDetails)
                }
            }
        }
    }
}
