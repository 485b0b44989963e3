/*
 * Base activity that buys one product. purchaseItem shows a non-cancellable spinner, asks
 * billingManager for the current purchases, and passes that result to PurchaseMapper.
 * PurchaseMapper returns either an immediate true, when the product is already owned, or the
 * observable from launchBillingFlow. The success and error handlers each dismiss the spinner and
 * report to onPurchaseResult, and completion only dismisses it. onCreate sets fromWhere and
 * creates billingManager, which purchaseItem then uses. hasPurchasedProduct is shared with restore
 * handling to decide whether owned SKUs unlock anything.
 */
package app.billing

import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import com.android.billingclient.api.Purchase
import com.kaopiz.kprogresshud.KProgressHUD
import com.pellarex.vfx.common.config.AppConfigManager
import com.pellarex.vfx.ui.activity.GetVipActivity
import io.reactivex.Observable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function

/**
 * 内购基类
 */

abstract class BillingActivity : AppCompatActivity(), BillingListener {

    companion object {
        @JvmStatic
        fun hasPurchasedProduct(
            context: BillingActivity,
            it: List<Purchase>,
        ): Boolean {
            // Gathers the SKUs of every purchase into one flat list; a purchase holding several
            // SKUs contributes each of them.
            val listMapOfList1 = it.flatMap { it.skus }
            // context must be a GetVipActivity, since the catalogue to check against is its
            // skuList.
            val listMapOfList2 = (context as GetVipActivity).skuList
            for (product in listMapOfList2) {
                if (listMapOfList1.contains(product.productId)) {
                    // Only subscriptions or entries flagged isForeverSub count. For example, an
                    // owned one-time product in skuList with neither mark is skipped, and if
                    // nothing matches the result is false.
                    if (product.type == ProductType.SUB.value || product.isForeverSub == true) {
                        return true
                    }
                }
            }
            return false
        }
    }

    /**
     * Read from the from_where extra in onCreate and passed to each launchBillingFlow call; it
     * stays unknown when the extra is absent.
     */
    var fromWhere = "unknown"
    @JvmField
    var billingManager: BillingManager? = null


    fun purchaseItem(productDetails: ProductDetails?, type: Int) {
        // Type 0 means subscription; every other value is treated as a one-time product.
        var skuType = when (type) {
            0 -> "subs"
            else -> {
                "inapp"
            }
        }
        if (productDetails == null) {
            return
        }
        val productId = productDetails.productId
        productId?: return
        // Shown before the query starts and dismissed by whichever of the three handlers below
        // runs.
        val dialog = KProgressHUD(this)
        dialog.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
        dialog.setCancellable(false)
        dialog.setAnimationSpeed(2)
        dialog.setDimAmount(0.5f)
        //Loading......
        dialog.show()
        // delayErrors is false and concurrency is unbounded. Each purchases result from
        // queryPurchases is mapped to an inner observable, and its values reach
        // PurchaseSuccessConsumer.
        billingManager?.queryPurchases()?.flatMap(PurchaseMapper(
            productId,
            this,
            skuType,
            productDetails
        ), false, Int.MAX_VALUE)
            ?.subscribe(
                PurchaseSuccessConsumer(
                    dialog,
                    this,
                    skuType,
                    productDetails
                ),
                PurchaseErrorConsumer(
                    dialog,
                    this,
                    skuType,
                    productDetails
                ),
                PurchaseCompleteAction(dialog)
            )

    }

    internal class PurchaseMapper(
        private val productId: String,
        private val context: BillingActivity,
        private val skuType: String,
        private val productDetails: ProductDetails?
    ) :
        Function<Purchase.PurchasesResult, Observable<Boolean>> {
        @Throws(Throwable::class)
        override fun apply(ptv: Purchase.PurchasesResult): Observable<Boolean> {
            var retValue: Observable<Boolean>? = null
            if (!ptv.purchasesList.isNullOrEmpty()) {
                var subProductId = ""
                var hasPurchaseProduct = false
                ptv.purchasesList!!.forEach {
                    if (it.skus.contains(productId)) {
                        hasPurchaseProduct = true
                    }
                    // A purchase of another SKU that appears in the activity's skuList is treated
                    // as the subscription being upgraded from. If several match, the last one in
                    // the list wins.
                    if (!it.skus.contains(productId)) {
                        //upgrade  subscription
                        if ((context as GetVipActivity).skuList.map {
                                it.productId
                            }.contains(it.skus[0])) {
                            subProductId = it.skus[0]
                        }
                    }
                }
                // Owning the requested product already short-circuits to true without opening the
                // billing flow.
                if (hasPurchaseProduct) {
                    retValue = Observable.just(true)
                } else {
                    // Only subscriptions pass the previous SKU. For example, owning a listed
                    // monthly plan while buying another plan hands the monthly id to
                    // launchBillingFlow; one-time products get an empty id.
                    retValue = if (skuType == "subs") {
                        //for upgrade sub product
                        context.billingManager?.launchBillingFlow(
                            productDetails!!,
                            subProductId,
                            skuType,
                            context.fromWhere,
                        )
                    } else
                        context.billingManager?.launchBillingFlow(
                            productDetails!!,
                            "",
                            skuType,
                            context.fromWhere,
                        )
                }
            } else {
                // With no existing purchases, the flow is launched with no previous SKU.
                retValue = context.billingManager?.launchBillingFlow(
                    productDetails!!,
                    "",
                    skuType,
                    context.fromWhere,
                )
            }
            return retValue!!
        }
    }

    /**
     * On error, hides the spinner, reports false to onPurchaseResult and logs the error.
     */
    internal class PurchaseErrorConsumer(
        private val dialog: KProgressHUD,
        private val context: BillingActivity,
        skuType: String,
        productDetails: ProductDetails?
    ) :
        Consumer<Any?> {
        @Throws(Throwable::class)
        override fun accept(ptv: Any?) {
            dialog.dismiss()
            context.onPurchaseResult(false)
            Log.d("purchaseItem", "onError: $ptv")
        }
    }

    /**
     * Logs the emitted value, reports true to onPurchaseResult, then hides the spinner.
     */
    internal class PurchaseSuccessConsumer(
        private val dialog: KProgressHUD,
        private val context: BillingActivity,
        skuType: String,
        productDetails: ProductDetails?
    ) :
        Consumer<Any?> {
        @Throws(Throwable::class)
        override fun accept(ptv: Any?) {
            Log.d("purchaseItem", "onNext: $ptv")
            context.onPurchaseResult(true)
            dialog.dismiss()
        }
    }

    /**
     * Completion reports no result; it only hides the spinner, which success may already have
     * hidden.
     */
    internal class PurchaseCompleteAction(private val dialog: KProgressHUD) :
        Action {
        @Throws(Throwable::class)
        override fun run() {
            dialog.dismiss()
            Log.d("purchaseItem", "onComplete:")
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        fromWhere = intent.getStringExtra("from_where") ?: "unknown"
        // The public key comes from the app config's iap_config and falls back to an empty key
        // when the config or key is missing.
        billingManager = BillingManager(
            this,
            AppConfigManager.appConfigBean?.iap_config?.publicKey ?: ""
        )
    }
}
