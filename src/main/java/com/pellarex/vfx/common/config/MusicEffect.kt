/*
 * A named music effect with a cover URL and mutable list of Music entries.
 */
package com.pellarex.vfx.common.config

import java.io.Serializable

data class MusicEffect(var name: String, var coverUrl: String, var musicList: ArrayList<Music>) :
    Serializable
