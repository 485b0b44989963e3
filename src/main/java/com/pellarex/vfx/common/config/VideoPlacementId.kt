/*
 * One placement entry holding type, pid and limitTime; none of the three has a default.
 */
package com.pellarex.vfx.common.config

import java.io.Serializable

data class VideoPlacementId(var type :String,var pid:String,var limitTime:Int):Serializable
