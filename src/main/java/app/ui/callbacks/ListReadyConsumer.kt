/*
 * Casts each received value to a list of SkuDetails and passes it to the splash activity's SKU
 * update.
 */
package app.ui.callbacks

import com.android.billingclient.api.SkuDetails
import com.pellarex.vfx.ui.activity.SplashActivity
import io.reactivex.functions.Consumer

class ListReadyConsumer(private val activity: SplashActivity) : Consumer<Any?> {

    override fun accept(o: Any?) {
        SplashActivity.updateSkuDetails(activity, o as List<SkuDetails>)
    }
}
