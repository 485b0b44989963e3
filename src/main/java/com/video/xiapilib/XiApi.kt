package com.video.xiapilib

import app.network.ApiClient
import com.google.gson.Gson
import io.reactivex.schedulers.Schedulers

/**
 * Reports a finished purchase, with its store receipt, to the backend.
 */
object XiApi {

    val service: XiService by lazy { ApiClient.retrofit.create(XiService::class.java) }

    @JvmStatic
    fun postIap(type: String, price: Float, product: String, receiptJson: String, currency: String) {
        val data = Gson().toJson(
            linkedMapOf(
                "type" to type,
                "price" to price,
                "product" to product,
                "receipt" to receiptJson,
                "currency" to currency
            )
        )
        service.postLiquidate(data)
            .subscribeOn(Schedulers.io())
            .subscribe({}, {})
    }
}
