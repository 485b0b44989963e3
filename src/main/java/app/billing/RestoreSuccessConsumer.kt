/*
 * Handles a restored purchases result. It checks the result with hasPurchasedProduct, shows a
 * success or failure toast while the activity is not finishing, reports true only on success, and
 * then hides the dialog.
 */
package app.billing

import app.media.Analytics
import com.android.billingclient.api.Purchase
import com.kaopiz.kprogresshud.KProgressHUD
import com.pellarex.ultrafx.R
import io.reactivex.functions.Consumer

class RestoreSuccessConsumer(
    private val context: BillingActivity,
    private val dialog: KProgressHUD
) :
    Consumer<Any?> {
    @Throws(Throwable::class)
    override fun accept(ptv: Any?) {
        // The value must be a PurchasesResult; otherwise the cast throws.
        ptv as Purchase.PurchasesResult
        // A null purchases list is treated as empty, which gives false.
        val b = BillingActivity.hasPurchasedProduct(context, ptv.purchasesList ?: emptyList())
        try {
            if (b) {
                if (!context.isFinishing) {
                    Analytics.showToast(context, R.string.toast_restore_success)
                }
                context.onPurchaseResult(true)
            } else {
                if (!context.isFinishing) {
                    Analytics.showToast(context, R.string.toast_restore_failed)
                }
            }
        }catch (e:Exception){

        }

        dialog.dismiss()
    }
}
