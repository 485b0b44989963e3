package com.pellarex.vfx.host

import android.app.Activity
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ConsumeResponseListener
import com.android.billingclient.api.PriceChangeConfirmationListener
import com.android.billingclient.api.PriceChangeFlowParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchaseHistoryResponseListener
import com.android.billingclient.api.PurchasesResponseListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.SkuDetailsResponseListener
import app.billing.BillingManager
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.Signature
import android.util.Base64

/**
 * The Play Store's billing service, which the device here lacks, for a test: it connects, prices
 * what is asked for, owns what the test gives it, and records what the app asks of it. A purchase
 * only happens when the test itself reports it.
 */
class PlayStore : BillingClient() {
    /**
     * queryPurchases returns a copy of owned. launched holds product ids and acknowledged holds
     * purchase tokens, in call order.
     */
    val owned = ArrayList<Purchase>()
    val launched = ArrayList<String>()
    val acknowledged = ArrayList<String>()
    /** The service drops the connection as it is made. */
    var disconnects = false

    fun result(code: Int): BillingResult = BillingResult.newBuilder().setResponseCode(code).build()

    /** Puts this store in place of the one the manager found. */
    fun attachTo(manager: BillingManager) {
        // Must happen before the manager's first billing call; earlier calls went to the client it
        // found.
        BillingManager::class.java.getDeclaredField("billingClient").apply { isAccessible = true }.set(manager, this)
    }

    override fun startConnection(listener: BillingClientStateListener) =
        if (disconnects) listener.onBillingServiceDisconnected() else listener.onBillingSetupFinished(result(0))

    override fun querySkuDetailsAsync(params: SkuDetailsParams, listener: SkuDetailsResponseListener) {
        // Every product asked for is priced the same, $1.99 (1990000 micros), titled by its id.
        // None is reported unknown.
        listener.onSkuDetailsResponse(result(0), params.skusList.map {
            SkuDetails("""{"productId":"$it","type":"${params.skuType}","price":"$1.99","price_amount_micros":1990000,"price_currency_code":"USD","title":"$it"}""")
        })
    }

    override fun launchBillingFlow(activity: Activity, params: BillingFlowParams): BillingResult {
        // The products are read from the params' field zzf by reflection. Launching buys nothing:
        // owned is unchanged and no purchase listener is called.
        val skus = BillingFlowParams::class.java.getDeclaredField("zzf").apply { isAccessible = true }.get(params) as List<*>
        launched.addAll(skus.map { (it as SkuDetails).sku })
        return result(0)
    }

    /**
     * The type is ignored, so every owned purchase comes back for every type. Later changes to
     * owned don't alter a result already returned.
     */
    override fun queryPurchases(skuType: String) = Purchase.PurchasesResult(result(0), ArrayList(owned))

    override fun acknowledgePurchase(params: AcknowledgePurchaseParams, listener: AcknowledgePurchaseResponseListener) {
        // owned is unchanged, so a later queryPurchases still reports each purchase's JSON as
        // written, acknowledged false.
        acknowledged.add(params.purchaseToken)
        listener.onAcknowledgePurchaseResponse(result(0))
    }

    override fun getConnectionState() = 2
    override fun isReady() = true
    override fun isFeatureSupported(feature: String) = result(0)
    override fun consumeAsync(params: ConsumeParams, listener: ConsumeResponseListener) {}
    override fun endConnection() {}
    override fun launchPriceChangeConfirmationFlow(activity: Activity, params: PriceChangeFlowParams, listener: PriceChangeConfirmationListener) {}
    override fun queryPurchaseHistoryAsync(skuType: String, listener: PurchaseHistoryResponseListener) {}
    override fun queryPurchasesAsync(skuType: String, listener: PurchasesResponseListener) {}

    companion object {
        /** A signing key of the test's own; the app is given only its public half. */
        fun keyPair(): KeyPair = KeyPairGenerator.getInstance("RSA").apply { initialize(1024) }.genKeyPair()

        /**
         * Base64 of the X.509-encoded key, on one line.
         */
        fun publicKey(keys: KeyPair): String = Base64.encodeToString(keys.public.encoded, Base64.NO_WRAP)

        /** A purchase of the product, signed with the keys. */
        fun purchase(productId: String, keys: KeyPair): Purchase {
            // The token is token-<productId>, so each entry in acknowledged names its product.
            val json = """{"orderId":"GPA.0001","packageName":"com.pellarex.ultrafx","productId":"$productId","purchaseTime":1700000000000,"purchaseState":0,"purchaseToken":"token-$productId","acknowledged":false}"""
            val signer = Signature.getInstance("SHA1withRSA")
            signer.initSign(keys.private)
            // The signature covers these exact UTF-8 bytes, so the JSON must reach Purchase
            // unchanged to verify.
            signer.update(json.toByteArray())
            return Purchase(json, Base64.encodeToString(signer.sign(), Base64.NO_WRAP))
        }
    }
}
