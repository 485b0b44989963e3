package com.pellarex.vfx.ui.activity

import ads.video.AdListener2
import j.a.h_2

/**
 * Signals the emitter whether the ad loads or fails, so the caller goes on either way.
 */
internal class ResultCallback(private val emitter: h_2<*>): AdListener2 {

    override fun onLoaded() {
        emitter.a()
    }

    override fun onShown(placement: String?) {

    }

    override fun onClosed(placement: String?) {

    }

    override fun onFailed(error: String?) {
        emitter.a()
    }
}
