package com.pellarex.vfx.render

import io.reactivex.subjects.PublishSubject

/**
 * What the renderer reports: the position of each frame it draws (ms), and how an export ended.
 */
class FrameSubject {
    val positions: PublishSubject<Int> = PublishSubject.create()
    val results: PublishSubject<Boolean> = PublishSubject.create()

    fun onProgress(position: Int) = positions.onNext(position)

    fun onComplete() = results.onNext(true)

    /**
     * The error itself is dropped; listeners only learn that the export failed.
     */
    fun onError(error: Throwable) = results.onNext(false)
}
