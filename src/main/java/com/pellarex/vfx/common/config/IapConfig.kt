/*
 * Holds three optional purchase items and a required publicKey.
 */
package com.pellarex.vfx.common.config

import com.pellarex.vfx.models.SkuBean
import java.io.Serializable

data class IapConfig(
    var monthlyItem: SkuBean? = null,
    var yearlyItem: SkuBean? = null,
    var lifetimeItem: SkuBean? = null,
    var publicKey:String
):Serializable
