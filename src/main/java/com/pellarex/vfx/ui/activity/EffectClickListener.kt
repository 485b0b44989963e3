/*
 * Opens the effect panel. The click pauses playback, hides the canvas panel and inflates the
 * effect container on first use. It then posts a ScrollRunnable, which shows the panel and scrolls
 * it to the current video position.
 */
package com.pellarex.vfx.ui.activity

import android.view.View
import android.view.ViewStub
import app.core.tracking.TrackerHolder
import app.res.ViewIds
import com.pellarex.vfx.ui.views.BottomCanvasView
import com.pellarex.vfx.ui.views.BottomContainerView

internal class EffectClickListener: View.OnClickListener
{
	// Exposed so ScrollRunnable can reach the activity and its view model.
	val activity: MainActivity

	override fun onClick(view: View)
	{
		activity.pauseOnInteraction()

		TrackerHolder.tracker?.track("ClickFilter", HashMap())
		val mCanvasView = activity.findViewById<BottomCanvasView>(ViewIds.canvas_view)
		if (mCanvasView != null)
		{
			mCanvasView.hide()
		}

		// Setting a ViewStub visible inflates it and removes it from the hierarchy, so this lookup
		// succeeds and setupEffectContainer runs only on the first click.
		if (activity.findViewById<ViewStub>(ViewIds.effect_container_sub) != null)
		{
			activity.findViewById<ViewStub>(ViewIds.effect_container_sub).visibility = View.VISIBLE
			activity.setupEffectContainer()
		}

		val bottomContainerView =
			activity.findViewById<BottomContainerView>(ViewIds.effect_container)
		// Posting runs the show and scroll after the current message, once a just-inflated
		// container is in place.
		bottomContainerView?.post(
			ScrollRunnable(
				bottomContainerView,
				this
			)
		)
	}

	internal constructor(activity: MainActivity)
	{
		this.activity = activity
	}
}
