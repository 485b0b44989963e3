package app.ui.callbacks

import com.pellarex.vfx.ui.activity.MainActivity

/**
 * Carries the editor to the runnables that set its renderer's filter.
 */
class PreviewHolder(val activity: MainActivity)
