package app.ui.callbacks

import app.media.Analytics
import app.media.setVip
import app.core.prefs.SharedPrefsStore
import com.android.billingclient.api.Purchase
import com.pellarex.vfx.ui.activity.SplashActivity
import io.reactivex.functions.Consumer

/**
 * Sets the VIP flag from owned purchases.
 */
class PurchaseQueryConsumer<T>(private val activity: SplashActivity) : Consumer<Any?> {

    override fun accept(o: Any?): Unit = with(activity) {
        val purchasesResult = o as Purchase.PurchasesResult
        val readyPurchases = mutableListOf<String>()
        val purchases = purchasesResult.purchasesList
        for (purchase in purchases) {
            Analytics.addAll(readyPurchases, Analytics.listOf(arrayOf(purchase.b())))
        }
        var vip = false
        // One purchase listed in either the lifetime or the subscription ids is enough; with no
        // purchases VIP is stored as false.
        readyPurchases.forEach {
            if (lifetimeProductIds.contains(it) || subscriptionProductIds.contains(it)) {
                vip = true
            }
        }
        setVip(SharedPrefsStore, vip)
    }
}
