/*
 * Maps the billing setup result to a SKU details stream: in-app details for the lifetime products,
 * then subscription details for the month/year products.
 */
package app.ui.callbacks

import com.android.billingclient.api.SkuDetails
import com.pellarex.vfx.ui.activity.SplashActivity
import io.reactivex.Observable
import io.reactivex.functions.Function

class SubsQueryFunction(private val activity: SplashActivity) : Function<Boolean, Observable<List<SkuDetails>>> {

    override fun apply(o: Boolean): Observable<List<SkuDetails>> = with(activity) {
        val billingResult = o as Boolean
        // The concatenation emits the in-app list first. Here billingClient must be non-null, or
        // the !! throws.
        billingClient!!.querySkuDetails("inapp", lifetimeInApp)
            .concatWith(billingClient!!.querySkuDetails("subs", monthYearInApp))
    }
}
