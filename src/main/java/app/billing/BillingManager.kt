/*
 * Wraps the Play Billing client so that connecting, looking up SKU details, reading owned
 * purchases and buying are exposed as RxJava Observables. launchBillingFlow stores the chosen
 * product and source, connects, fetches that SKU's details, opens the billing screen and returns a
 * ReplaySubject kept in purchaseSubject. The client then calls onPurchasesUpdated, which checks
 * the signature, acknowledges the purchase through AcknowledgeCallback, and either emits true on
 * that subject or just completes it. selectedSku, purchaseSubject and source are mutable state
 * shared by these callbacks, and most ending paths reset selectedSku to null so a new flow can
 * start.
 */
package app.billing

import android.app.Activity
import app.core.tracking.TrackerHolder
import app.media.Analytics
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.google.gson.Gson
import com.video.xiapilib.Receipt
import com.video.xiapilib.XiApi
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.functions.Function
import io.reactivex.subjects.ReplaySubject
import java.io.IOException
import java.util.LinkedHashMap

class BillingManager(
        val activity: Activity,
        val publicKey: String
) : PurchasesUpdatedListener {
    /**
     * Product of the purchase in progress. While it is non-null, launchBillingFlow ignores a
     * repeat call for the same productId, and onPurchasesUpdated handles only purchases matching
     * it.
     */
    var selectedSku: ProductDetails? = null
    /**
     * Handed to the caller of launchBillingFlow. Because it replays, a result emitted before
     * subscription is still delivered. A true value means the purchase went through, and
     * completion without a value means it did not.
     */
    var purchaseSubject: ReplaySubject<Boolean>? = null
    var source = "unKnown"

    val billingClient: BillingClient = BillingClient.newBuilder(activity)
            .enablePendingPurchases()
            .setListener(this)
            .build()

    /**
     * Set true only by a successful setup and false only by a disconnect, so later calls can skip
     * reconnecting.
     */
    var connected: Boolean = false

    /**
     * Takes the selectedSku captured when acknowledging began, because the manager's own field is
     * cleared on the other paths.
     */
    class AcknowledgeCallback(
            private val purchase: Purchase,
            private val selectedSku: ProductDetails?,
            private val manager: BillingManager
    ) : AcknowledgePurchaseResponseListener {
        override fun onAcknowledgePurchaseResponse(billingResult: BillingResult) {
            val resCode = billingResult.responseCode
            // 0 (OK) and 7 (ITEM_ALREADY_OWNED) both count as success, so a purchase the client
            // reports as already owned is still reported and posted.
            if (resCode == 0 || resCode == 7) {
                manager.purchaseSubject?.onNext(true)
                manager.purchaseSubject?.onComplete()

                val receipt = Receipt(purchase.originalJson, purchase.signature)
                val product = purchase.skus[0]
                Analytics.logEvent(
                        product,
                        manager.responseCodeName(billingResult.responseCode),
                        manager.source
                )

                TrackerHolder.tracker?.track(purchase.skus[0], LinkedHashMap())
                TrackerHolder.tracker?.track("fb_mobile_purchase", LinkedHashMap())

                // The server post happens only when a product was still selected. The type maps to
                // "iap" or "subscribe", and a missing price becomes 0f and a missing currency
                // becomes "USD". For example, a SUB product with a null price posts ("subscribe",
                // 0f, sku, receiptJson, currency).
                selectedSku?.apply {
                    val type = when (type) {
                        ProductType.IAP.value -> "iap"
                        ProductType.SUB.value -> "subscribe"
                        else -> "unknown"
                    }
                    val price = price ?: 0f
                    val product = purchase.skus[0]
                    val receiptPayload = Gson().toJson(receipt)
                    val currency = currencyCode ?: "USD"

                    XiApi.postIap(type, price, product, receiptPayload, currency)
                }

                manager.selectedSku = null

            } else {
                // Completing without a value lets the caller tell a failed acknowledgement from
                // success.
                manager.purchaseSubject?.onComplete()
                manager.selectedSku = null
            }
        }
    }

    /**
     * If the connection fails, ItemSKUQuery returns an empty completion, so subscribers get no
     * list at all rather than an empty one.
     */
    fun querySkuDetails(itemType: String, skuList: List<String>): Observable<List<SkuDetails>> {
        return startServiceConnection()
                .flatMap(ItemSKUQuery(skuList, itemType), false, Int.MAX_VALUE)
    }


    fun startServiceConnection(): Observable<Boolean> {
        if (connected) return Observable.just(true)

        return Observable.create { emitter ->
            billingClient.startConnection(object : BillingClientStateListener {

                // Emits false on a disconnect. If setup had already completed this emitter, the
                // RxJava emitter ignores the later value.
                override fun onBillingServiceDisconnected() {
                    connected = false
                    emitter.onNext(false)
                    emitter.onComplete()
                }

                override fun onBillingSetupFinished(billingResult: BillingResult) {
                    if (billingResult?.responseCode == 0) {
                        connected = true
                        emitter.onNext(true)
                        emitter.onComplete()
                    } else {
                        // A failed setup emits nothing and only completes. Any chained flatMap
                        // therefore never runs, and launchBillingFlow ends empty.
                        selectedSku = null
                        emitter.onComplete()
                    }

                }
            })
        }
    }

    fun startServiceConnection2(): Observable<Boolean> = startServiceConnection()

    fun queryPurchases(): Observable<Purchase.PurchasesResult> {
        return startServiceConnection()
                .flatMap(BuyListFilter(), false, Int.MAX_VALUE)

    }

    /**
     * Returns the purchase result subject. If the connection or the SKU lookup fails, it instead
     * returns an empty Observable that only completes.
     */
    fun launchBillingFlow(skuId: ProductDetails, oldSku: String, skuType: String, fromWhere: String): Observable<Boolean> {
        val currentProductId = selectedSku?.productId
        // The same product is already selected: complete without a result
        if (currentProductId != null && currentProductId.equals(skuId.productId, false)) {
            // A second request for the product already in progress completes at once and does not
            // touch source or the running subject.
            return Completable.complete().toObservable()
        }

        this.source = fromWhere
        selectedSku = skuId

        return startServiceConnection()
                .flatMap(Function<Boolean, Observable<List<SkuDetails>>> {
                    if (it) {
                        querySkuDetails(skuType, arrayListOf(selectedSku?.productId ?: ""))
                    } else {
                        selectedSku = null
                        Completable.complete().toObservable()
                    }
                }, false, Int.MAX_VALUE)
                .flatMap(Function<List<SkuDetails>, Observable<Boolean>> { skuDetails ->
                    if (skuDetails.isNotEmpty()) {
                        // The subject is stored in purchaseSubject before the billing screen
                        // opens, so onPurchasesUpdated can reach it when the result arrives.
                        val subject = ReplaySubject.create<Boolean>()
                        val builder = BillingFlowParams.newBuilder()
                                .setSkuDetails(skuDetails[0])
                        // A subscription replaces the owned one through its purchase token.
                        oldSkuToken(oldSku)?.let {
                            builder.setSubscriptionUpdateParams(BillingFlowParams.SubscriptionUpdateParams.newBuilder()
                                    .setOldSkuPurchaseToken(it)
                                    .setReplaceSkusProrationMode(1)
                                    .build())
                        }
                        val params = builder.build()
                        purchaseSubject = subject
                        billingClient.launchBillingFlow(activity, params)
                        subject
                    } else {
                        selectedSku = null
                        Completable.complete().toObservable()
                    }
                }, false, Int.MAX_VALUE)
    }


    inner class ItemSKUQuery(val skuList: List<String>, val itemType: String) :
            Function<Boolean, Observable<List<SkuDetails>>> {
        val manager get() = this@BillingManager

        override fun apply(connectionSuccess: Boolean): Observable<List<SkuDetails>> =
                if (connectionSuccess) {
                    Observable.create(SkuDetailsFetch(this))
                } else {
                    Completable.complete().toObservable()
                }

    }

    inner class BuyListFilter : Function<Boolean, Observable<Purchase.PurchasesResult>> {
        val manager get() = this@BillingManager

        override fun apply(connectionSuccess: Boolean): Observable<Purchase.PurchasesResult> {

            return if (connectionSuccess) {
                Observable.create(PurchasesFetch(this))
            } else {
                // Clearing the selection here lets a failed purchases query also release a pending
                // flow.
                selectedSku = null
                Completable.complete().toObservable()
            }

        }
    }

    /**
     * Handles the client's result for the flow that launchBillingFlow started and ends it on
     * purchaseSubject.
     */
    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?) {
        if (billingResult?.responseCode == 0) {
            if (purchases != null) {

                // Matching uses only each purchase's first SKU and is case-sensitive. If
                // selectedSku is null, the null productId never equals a SKU string, so no
                // purchase is handled and the subject is left untouched.
                val skuPurchases = purchases.filter { selectedSku?.productId.equals(it.skus[0], false) }

                skuPurchases.forEach { skuPurchase ->

                    val sigData = skuPurchase.originalJson
                    val signature = skuPurchase.signature

                    // An IOException from verification is treated the same as a bad signature.
                    val isValidate = try {
                        verify(publicKey, sigData, signature)
                    } catch (e: IOException) {
                        false
                    }

                    if (isValidate) {
                        val purchaseToken = skuPurchase.purchaseToken
                        val developerPayload = skuPurchase.developerPayload
                        val params = AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchaseToken)
                                .build()


                        // An unacknowledged purchase gets its result later through
                        // AcknowledgeCallback. One already acknowledged emits success straight
                        // away.
                        if (!skuPurchase.isAcknowledged) {
                            billingClient.acknowledgePurchase(params, AcknowledgeCallback(skuPurchase, selectedSku, this))
                        } else {
                            Analytics.logEvent(skuPurchase.skus[0], "acknowledged", source)
                            purchaseSubject?.onNext(true)
                            purchaseSubject?.onComplete()
                            selectedSku = null
                        }
                    } else {
                        selectedSku?.let {
                            Analytics.logFailure(
                                    it.productId ?: "unknown",
                                    "invalidSignature",
                                    source
                            )
                        }
                        purchaseSubject?.onComplete()
                        selectedSku = null
                    }
                }
            }
        } else if (billingResult?.responseCode == 7) {
            selectedSku?.let { Analytics.logEvent(it.productId ?: "unknown", "alreadyOwned", source) }
            purchaseSubject?.onNext(true)
            purchaseSubject?.onComplete()
            selectedSku = null
        } else {
            // Any other code, including user cancellation, is logged under its name and ends the
            // flow without a value.
            if (billingResult != null) {
                selectedSku?.let { Analytics.logFailure(
                    it.productId ?: "unknown", responseCodeName(billingResult.responseCode), source) }
            }

            purchaseSubject?.onComplete()
            selectedSku = null
        }

    }

    /**
     * Runs a synchronous query of owned subscriptions and returns the token of the first one whose
     * SKUs include oldSku, or null if none does.
     */
    private fun oldSkuToken(oldSku: String): String? {
        if (oldSku.isEmpty()) return null
        return billingClient.queryPurchases(BillingClient.SkuType.SUBS).purchasesList
                ?.firstOrNull { it.skus.contains(oldSku) }?.purchaseToken
    }

    /**
     * Turns billing response codes into names for analytics events. Codes not listed become
     * "UNKNOW".
     */
    fun responseCodeName(code: Int) = when (code) {
        -3 -> "SERVICE_TIMEOUT"
        -2 -> "FEATURE_NOT_SUPPORTED"
        -1 -> "SERVICE_DISCONNECTED"
        0 -> "OK"
        1 -> "USER_CANCELED"
        2 -> "SERVICE_UNAVAILABLE"
        3 -> "BILLING_UNAVAILABLE"
        4 -> "ITEM_UNAVAILABLE"
        5 -> "DEVELOPER_ERROR"
        6 -> "ERROR"
        7 -> "ITEM_ALREADY_OWNED"
        8 -> "ITEM_NOT_OWNED"
        else -> "UNKNOW"
    }
}
