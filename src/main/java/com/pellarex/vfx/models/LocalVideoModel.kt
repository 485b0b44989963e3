/*
 * Serializable holder for a local video's path and duration.
 */
package com.pellarex.vfx.models

import java.io.Serializable

data class LocalVideoModel(
    var path:String,
    var duration:Long=0,
):Serializable
