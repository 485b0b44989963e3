package com.pellarex.vfx.common.config

import java.io.Serializable

/**
 * app's config's bean
 */
data class AppConfigBean constructor(
    var videoEffect_config: EffectConfig? = null,
    var iap_config: IapConfig? = null,
    var ui_params_config: UIConfig,
    var music_config: MusicConfig? = null,
    var video_ad_config: VideoAdConfig? = null,
):Serializable
{

}
