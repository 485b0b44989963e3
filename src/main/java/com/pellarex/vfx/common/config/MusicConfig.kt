/*
 * Holds two MusicEffect lists: featured albums and effect groups.
 */
package com.pellarex.vfx.common.config

import java.io.Serializable

data class MusicConfig constructor(
    var featureMusicAlbums: ArrayList<MusicEffect>,
    var effectMusicGroups: ArrayList<MusicEffect>
):Serializable
