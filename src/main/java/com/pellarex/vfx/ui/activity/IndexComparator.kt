package com.pellarex.vfx.ui.activity

import app.vfx.render.BitmapKeyFrame
import app.media.Analytics

/**
 * Orders key frames by frameTime in ascending order.
 */
internal class IndexComparator : Comparator<BitmapKeyFrame> {

    override fun compare(o1: BitmapKeyFrame, o2: BitmapKeyFrame): Int {
        return Analytics.compare(o1.frameTime, o2.frameTime)
    }
}
