package app.billing

import com.android.billingclient.api.SkuDetails
import java.io.Serializable

/**
 * A product on sale: its store id and type from the config, its price from the store.
 */
open class ProductDetails : Serializable {
    var productId: String? = null
    var type: Int? = null
    var isForeverSub: Boolean? = null
    var price: Float? = null
    var currencyCode: String? = null

    fun updateSkuBean(skuDetails: SkuDetails) {
        // Micros become units: 4,990,000 micros gives 4.99, kept as a Float.
        price = skuDetails.priceAmountMicros / 1_000_000f
        currencyCode = skuDetails.priceCurrencyCode
    }
}
