package com.pellarex.vfx.ui.activity

import ads.video.VideoAdManager
import app.core.prefs.SharedPrefsStore
import app.vfx.core.util.media.isVip2
import j.a.h_2
import j.a.i_2

internal class CheckEmitter<T> : i_2<T>
{
	/**
	 * Every path, including an exception, ends in a signal to the emitter, so the caller is never
	 * left waiting.
	 */
	override fun a(emitter: h_2<T>)
	{
		try
		{
			// Non-VIP users get an ad first; VIP users go straight on.
			if (!isVip2(SharedPrefsStore))
			{
				// Show ad with callback
				VideoAdManager.showIfAllowed(1, "", ResultCallback(emitter))
			}
			else
			{
				emitter.a()
			}
		}
		catch (e: Exception)
		{
			emitter.a()
		}

	}
	companion object
	{
		val instance: CheckEmitter<Any> = CheckEmitter()
	}
}
