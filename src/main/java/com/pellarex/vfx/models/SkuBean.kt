/*
 * Product details plus display fields: discount, texts, unit, trial flag and a currency symbol
 * that defaults to "$".
 */
package com.pellarex.vfx.models

import app.billing.ProductDetails

data class SkuBean(
    var tag: Int?,
    var disCount: Int?,
    var title: String?,
    var description: String?,
    var continueBottomDes: String?,
    var unit: Int = 1,
    var istrial: Boolean = false,
    var currency: String? = "$"
) : ProductDetails()
