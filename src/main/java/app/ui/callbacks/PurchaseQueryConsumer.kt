/*
 * Reads a billing purchases result and collects every SKU from all purchases. It stores VIP as
 * true when any SKU is in the lifetime or month/year product lists, and false otherwise.
 */
package app.ui.callbacks

import app.media.Analytics
import app.media.isVip
import app.core.prefs.SharedPrefsStore
import com.android.billingclient.api.Purchase
import com.pellarex.vfx.ui.activity.SplashActivity
import io.reactivex.functions.Consumer

class PurchaseQueryConsumer(private val activity: SplashActivity) : Consumer<Any?> {

    override fun accept(o: Any?): Unit = with(activity) {
        val purchasesResult = o as Purchase.PurchasesResult
        val readyPurchases = mutableListOf<String>()
        // A null purchase list counts as empty, so vip stays false and any stored true flag is
        // cleared.
        val purchases = purchasesResult.purchasesList ?: emptyList()
        for (purchase in purchases) {
            readyPurchases.addAll(purchase.skus)
        }
        var vip = false
        readyPurchases.forEach {
            if (lifetimeInApp.contains(it) || monthYearInApp.contains(it)) {
                vip = true
            }
        }
        SharedPrefsStore.isVip = vip
    }
}
