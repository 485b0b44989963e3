package app.billing

import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

/**
 * Asks the store for the details of the query's products; emits them, or nothing when the store
 * answers with an error.
 */
class SkuDetailsFetch(private val query: BillingManager.ItemSKUQuery) : ObservableOnSubscribe<List<SkuDetails>> {

    override fun subscribe(emitter: ObservableEmitter<List<SkuDetails>>) {
        val params = SkuDetailsParams.newBuilder()
            .setSkusList(query.skuList)
            .setType(query.itemType)
            .build()
        // The store answers in the callback, so emission happens after subscribe has returned.
        query.manager.billingClient.querySkuDetailsAsync(params) { billingResult, skuDetailsList ->
            if (billingResult.responseCode == 0 && skuDetailsList != null) {
                emitter.onNext(skuDetailsList)
            }
            // Completes even on error, so subscribers see an empty sequence.
            emitter.onComplete()
        }
    }
}
