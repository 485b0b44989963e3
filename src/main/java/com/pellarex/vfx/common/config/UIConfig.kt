/*
 * UI settings: both rate-dialog flags default to true and intInterval defaults to 15.
 */
package com.pellarex.vfx.common.config

import java.io.Serializable

data class UIConfig(
    var showSaveEffectRateDialog: Boolean = true,
    var showChooseVideoRateDialog: Boolean = true,
    var intInterval: Int = 15
) : Serializable
