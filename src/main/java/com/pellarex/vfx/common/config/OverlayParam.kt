/*
 * Overlay alpha and scale, defaulting to fully opaque at one tenth scale.
 */
package com.pellarex.vfx.common.config

import java.io.Serializable

data class OverlayParam(var alpha: Float = 1f, var scale: Float = 0.1f) : Serializable
