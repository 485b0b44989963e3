package app.ui.callbacks

import com.pellarex.vfx.ui.activity.SplashActivity
import io.reactivex.functions.Function

class SubsQueryFunction<T : Any?, R : Any?>(private val activity: SplashActivity) : Function<Any?, Any?> {

    /**
     * Chains the in-app query for lifetime products with the subscription query; the Boolean input
     * is not otherwise used.
     */
    override fun apply(o: Any?): Any? = with(activity) {
        val billingResult = o as Boolean
        billingClient?.querySkuDetails("inapp", lifetimeProductIds)
            ?.a(billingClient?.querySkuDetails("subs", subscriptionProductIds))
    }
}
