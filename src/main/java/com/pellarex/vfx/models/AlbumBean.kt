/*
 * Holds one video's file path, duration and width-to-height ratio, with empty defaults.
 */
package com.pellarex.vfx.models

data class AlbumBean(
    val videoPath: String = "",
    val duration: Long = 0,
    val ratio: Float = 1.0f
)
