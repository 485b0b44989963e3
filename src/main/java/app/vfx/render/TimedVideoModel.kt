package app.vfx.render

import java.io.Serializable

/**
 * A draft's time-ranged video sticker.
 */
class TimedVideoModel : Serializable
