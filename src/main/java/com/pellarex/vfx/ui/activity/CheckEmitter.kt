/*
 * Completes an Observable without emitting items: for non-VIP users it completes once a video ad
 * closes or fails to show, and for VIP users, or when the check throws, it completes at once.
 */
package com.pellarex.vfx.ui.activity

import ads.video.VideoAdManager
import app.core.prefs.SharedPrefsStore
import app.media.isVip
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

internal class CheckEmitter<T> : ObservableOnSubscribe<T>
{
	override fun subscribe(emitter: ObservableEmitter<T>)
	{
		try
		{
			if (!SharedPrefsStore.isVip)
			{
				// Show ad with callback
				VideoAdManager.showIfAllowed(1, "", ResultCallback(emitter))
			}
			else
			{
				emitter.onComplete()
			}
		}
		catch (e: Exception)
		{
			emitter.onComplete()
		}

	}
	companion object
	{
		// The class has no fields, so one shared instance serves every subscriber.
		val instance: CheckEmitter<Any> = CheckEmitter()
	}
}
