/*
 * Two lists of VideoPlacementId; neither has a default, so callers must supply both.
 */
package com.pellarex.vfx.common.config

import java.io.Serializable

data class VideoAdConfig(
    var appLovinMediaVideoPlacementIds: List<VideoPlacementId>,
    var appLovinMediaRewardedVideoPlacementId: List<VideoPlacementId>
)
    : Serializable
