package app.billing

import app.media.Analytics
import c.b.a.a.s

internal class RestoreSuccessConsumer(
    private val context: BillingActivity,
    private val dialog: c.k.a.e
) :
    j.a.s.c_2<Any?> {
    @Throws(Throwable::class)
    override fun accept(ptv: Any?) {
        // The value is expected to be a purchase result holding the list of purchases.
        ptv as s.a
        val b = BillingActivity.hasPurchasedProduct(context, ptv.a)
        try {
            if (b) {
                // Toasts are skipped once the activity is finishing, while the result callback
                // still runs.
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

        dialog.a()
    }
}
