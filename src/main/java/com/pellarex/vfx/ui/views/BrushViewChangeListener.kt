package com.pellarex.vfx.ui.views

/**
 * Callbacks of BrushDrawingView: a stroke starts, grows and stops; a stroke is added (finished
 * or redone) or removed (undone).
 */
interface BrushViewChangeListener {
    fun onStartDrawing()
    fun onStopDrawing()
    fun onDrawing(brushDrawingView: BrushDrawingView?)
    fun onViewAdd(brushDrawingView: BrushDrawingView)
    fun onViewRemoved(brushDrawingView: BrushDrawingView)
}
