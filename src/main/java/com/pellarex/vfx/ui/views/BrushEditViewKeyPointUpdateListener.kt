/*
 * Receives point updates and add or remove signals from BrushEditView after drags, undo and redo.
 */
package com.pellarex.vfx.ui.views

import android.graphics.PointF

interface BrushEditViewKeyPointUpdateListener {
    fun update(list: ArrayList<ArrayList<PointF>>)
    fun onViewAdded(view: BrushEditView)
    fun onViewRemoved(view: BrushEditView)
}
