package app.billing

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

/**
 * Emits the purchases the user owns, one-time products and subscriptions together.
 */
class PurchasesFetch(private val filter: BillingManager.BuyListFilter) : ObservableOnSubscribe<Purchase.PurchasesResult> {

    override fun subscribe(emitter: ObservableEmitter<Purchase.PurchasesResult>) {
        val client = filter.manager.billingClient
        // Both queries are synchronous and run on the subscribing thread.
        val inApp = client.queryPurchases(BillingClient.SkuType.INAPP)
        val subs = client.queryPurchases(BillingClient.SkuType.SUBS)
        val purchases = ArrayList<Purchase>()
        // A null list from a failed query adds nothing.
        inApp.purchasesList?.let { purchases.addAll(it) }
        subs.purchasesList?.let { purchases.addAll(it) }
        // The status passed on is the in-app query's status.
        emitter.onNext(Purchase.PurchasesResult(inApp.billingResult, purchases))
        emitter.onComplete()
    }
}
