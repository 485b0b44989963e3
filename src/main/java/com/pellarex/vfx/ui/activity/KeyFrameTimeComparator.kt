/*
 * Orders BitmapKeyFrame items by ascending frameTime via compareValues, for chronological sorting.
 */
package com.pellarex.vfx.ui.activity

import app.vfx.render.BitmapKeyFrame

internal class KeyFrameTimeComparator : Comparator<BitmapKeyFrame> {

    override fun compare(o1: BitmapKeyFrame, o2: BitmapKeyFrame): Int {
        return compareValues(o1.frameTime, o2.frameTime)
    }
}
