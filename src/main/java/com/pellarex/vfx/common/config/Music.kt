/*
 * Describes one track: name, optional subtitle, cover URL and download URL.
 */
package com.pellarex.vfx.common.config

import java.io.Serializable

data class Music constructor(
    var name: String,
    var subName:String? = null,
    var coverUrl: String,
    var downloadUrl: String
):Serializable
