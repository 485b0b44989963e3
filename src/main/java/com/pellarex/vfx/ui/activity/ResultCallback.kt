package com.pellarex.vfx.ui.activity

import ads.video.VideoAdListener
import io.reactivex.ObservableEmitter

/**
 * Signals the emitter whether the ad closes or fails, so the caller goes on either way.
 */
internal class ResultCallback(private val emitter: ObservableEmitter<*>): VideoAdListener {

    override fun onAdClosed(key: String) {
        emitter.onComplete()
    }

    override fun onAdStarted(key: String) {

    }

    override fun onReward(key: String) {

    }

    override fun onShowFailed() {
        emitter.onComplete()
    }
}
