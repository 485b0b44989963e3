/*
 * Lets the user pick a start and end point within one video, preview that range, and export it as
 * a new clip. The video path arrives as an intent extra. initListeners reads the duration and size
 * through MediaMetadataRetriever, sizes the player to the video's aspect ratio and fills a strip
 * with up to ten thumbnails on a background thread. Dragging the range seek bar updates startMs
 * and endMs, pauses playback and seeks the preview, and a 30 ms timer runs while the video plays.
 * Confirm either trims the selection to a cache file or, when the whole video is selected, passes
 * on the source path, then returns through MainActivity.
 */
package com.pellarex.vfx.ui.activity

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.util.Size
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintSet
import app.storage.StoragePaths
import app.core.tracking.TrackerHolder
import app.effects.ui.KeyFrameAdapter
import app.ui.callbacks.AdSubscriber
import app.ui.callbacks.EmptyStringConsumer
import app.ui.callbacks.PlaybackPositionConsumer
import app.ui.callbacks.RateDialogActivity
import app.ui.callbacks.TrimFailureConsumer
import app.ui.callbacks.TrimSuccessAction
import app.media.Analytics
import app.media.VideoTrimmer
import com.kaopiz.kprogresshud.KProgressHUD
import com.pellarex.ultrafx.R
import com.pellarex.vfx.ui.views.SeekBarView
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_trim.*
import java.util.concurrent.TimeUnit
import kotlin.jvm.internal.Ref

class TrimActivity : RateDialogActivity() {

    var videoPath: String? = null

    var durationMs: Long = 0

    var startMs: Long = 0

    /**
     * Stays at Long.MAX_VALUE until initListeners reads the real duration; both ends of the range
     * are in milliseconds.
     */
    var endMs: Long = Long.MAX_VALUE

    /**
     * Multiplied by 1000 for the seek bar, so the default 3 becomes a 3000 ms minimum span.
     */
    var minShootSec = 3

    /**
     * Set when the end thumb was dragged last, so the next play first rewinds to startMs instead
     * of playing on from the end point.
     */
    var seekToStartPending: Boolean = false

    override fun getLayoutResId(): Int {
        return R.layout.activity_trim
    }

    override fun initViews() {
        iv_play.setOnClickListener(ClickHandler(0, this))
        iv_close.setOnClickListener(ClickHandler(1, this))
        iv_confirm.setOnClickListener(ClickHandler(2, this))
        video_view.setOnClickListener(ClickHandler(3, this))
        video_view.setOnPreparedListener {
            video_view.seekTo(0)
        }
        video_view.setOnCompletionListener {
            pausePlayback()
        }
        range_seek_bar.run {
            setSelectedMinValue(0)
            setSelectedMaxValue(durationMs)
            setStartEndTime(0, durationMs)
            setMinShootTime(minShootSec * 1000L)
            setNotifyWhileDragging(true)
            setAbsoluteMinValuePrim(0.0)
            setAbsoluteMaxValuePrim(durationMs.toDouble())
            setOnRangeSeekBarChangeListener { view, startValue, endValue, seekButtonClicked, isMin, pressedThumb ->
                startMs = startValue
                endMs = endValue
                pausePlayback()
                // Dragging the start thumb shows the first frame of the range and clears the
                // pending rewind. Dragging the end thumb shows the last frame and sets the rewind.
                when (pressedThumb) {
                    SeekBarView.Thumb.MIN -> {
                        seekToStartPending = false
                        video_view.seekTo(startValue.toInt())
                    }

                    SeekBarView.Thumb.MAX -> {
                        seekToStartPending = true
                        video_view.seekTo(endValue.toInt())
                    }
                }
                // Example: startMs 2000 and endMs 8000 give (6000 - 5) / 1000 = 5.995 seconds
                // passed to the format string.
                tv_selected_duration.text =
                    getString(R.string.selected_duration)
                        .format((endMs - startMs - 5) / 1000f)
            }
        }
    }

    override fun initListeners() {
        // A missing extra becomes an empty string rather than null.
        videoPath = intent.getStringExtra("video_path") ?: ""
        checkVideoFileOrExit(videoPath)

        try {
            val path = videoPath ?: return
            val retriever = MediaMetadataRetriever()
            retriever.setDataSource(path)
            // The duration comes back as a string of milliseconds. A missing or non-numeric value
            // throws here and ends up in the catch below.
            durationMs = retriever.extractMetadata(
                MediaMetadataRetriever.METADATA_KEY_DURATION
            ).toLong()
            endMs = durationMs
            val videoSize = Analytics.getVideoSize(path)
            adjustVideoLayout(videoSize)
            // One tenth of the duration is the spacing between thumbnails, so a 10000 ms video
            // samples frames at 0, 1000 … 9000 ms.
            loadKeyFrames(videoSize, retriever, durationMs / 10)
            tv_selected_duration.text =
                getString(R.string.selected_duration).format(
                    (durationMs - 5) / 1000f
                )

            video_view.setVideoPath(path)
        } catch (e: Exception) {
            checkVideoFileOrExit(videoPath)
        }
    }

    override fun onPause() {
        super.onPause()
        pausePlayback()
        try {
            video_view.stopPlayback()
        } catch (e: Exception) {
        }
    }

    override fun onResume() {
        super.onResume()
        pausePlayback()
        try {
            video_view.stopPlayback()
        } catch (e: Exception) {
        }
        // onPause stops playback, which releases the video, so the path is set again whenever the
        // screen resumes.
        video_view.setVideoPath(videoPath)
    }

    override fun onStop() {
        super.onStop()
        // Only the playback timer is disposed here; the frame extractor is disposed by the close
        // and confirm handlers.
        playbackTimer?.let { Analytics.safeDispose(it) }
    }

    var playbackTimer: Disposable? = null
    var frameExtractor: Disposable? = null

    fun loadKeyFrames(
        videoSize: Size, videoRetriever: MediaMetadataRetriever, intervalMs: Long
    ) {
        val keyFrames = arrayListOf<Bitmap>()
        val adapter = KeyFrameAdapter(keyFrames)
        rv_key_frame.adapter = adapter
        // Posted to the strip so that its width is measured before thumbnail sizes are computed
        // from it.
        val extractFrames = Runnable {
            // Each thumbnail takes a tenth of the strip width and keeps the video's aspect ratio.
            // A 1080 px strip and a 1920x1080 video give 108 x 60, after truncating 60.75.
            val keyFrameWidth = rv_key_frame.width / 10
            val keyFrameHeight = (keyFrameWidth * 1.0 * videoSize.height / videoSize.width).toInt()
            frameExtractor = Observable.create(ObservableOnSubscribe<Bitmap> { emitter ->
                for (i in 0..9) {
                    val bitmap =
                        videoRetriever.getFrameAtTime(intervalMs * i * 1000, MediaMetadataRetriever.OPTION_PREVIOUS_SYNC)
                    if (bitmap != null) {
                        emitter.onNext(
                            Bitmap.createScaledBitmap(
                                bitmap, keyFrameWidth, keyFrameHeight, false
                            )
                        )
                    }
                }
                emitter.onComplete()
            }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.computation()).subscribe(Consumer<Bitmap> {
                adapter.frames.add(it)
                adapter.notifyDataSetChanged()
            }, Consumer<Throwable> {
                videoRetriever.release()
            }, Action { videoRetriever.release() })
        }


        rv_key_frame.post(extractFrames)
    }

    fun adjustVideoLayout(outputSize: Size) {
        val constraintSet = ConstraintSet()
        constraintSet.clone(view_container)
        // Compares height-to-width ratios. If the container is relatively taller than the video,
        // the player spans the full width and its height follows from the ratio. Otherwise it
        // takes the full container height and the width follows. Example: a 1080x1500 container
        // and a 1920x1080 video give a full-width player about 607 px tall.
        if (view_container.height.toDouble() / view_container.width >
            outputSize.height.toDouble() / outputSize.width
        ) {
            constraintSet.constrainWidth(R.id.video_view, ViewGroup.LayoutParams.MATCH_PARENT)
            constraintSet.constrainHeight(R.id.video_view, ConstraintSet.MATCH_CONSTRAINT)
        } else {
            constraintSet.constrainWidth(R.id.video_view, ConstraintSet.MATCH_CONSTRAINT)
            constraintSet.constrainHeight(
                R.id.video_view, view_container.height
            )
        }
        constraintSet.setDimensionRatio(
            R.id.video_view, "${outputSize.width}:${outputSize.height}"
        )
        constraintSet.applyTo(view_container)
    }

    /**
     * Called by the seek bar, the completion listener, the lifecycle callbacks and a tap on the
     * video. It stops the position timer, shows the play icon again, and ignores any error from
     * pausing the player.
     */
    fun pausePlayback() {
        playbackTimer?.let { Analytics.safeDispose(it) }
        iv_play.visibility = View.VISIBLE
        try {
            video_view.pause()
        } catch (e: Exception) {
        }
    }

    // Back navigation is disabled on this screen.
    override fun onBackPressed() {}

    /**
     * kind selects the action: 0 plays, 1 closes, 2 confirms the trim, and 3 pauses when the video
     * is tapped.
     */
    private inner class ClickHandler(
        private val kind: Int, private val owner: TrimActivity
    ) : View.OnClickListener {

        override fun onClick(v: View) {
            when (kind) {
                // 关闭
                1 -> {
                    frameExtractor?.let { Analytics.safeDispose(it) }
                    video_view.stopPlayback()
                    finish()
                }
                // 确定
                2 -> {
                    // Shared with the success action, which reads the final output path.
                    val outputSavePath = Ref.ObjectRef<String>()
                    outputSavePath.element =
                        StoragePaths.getExternalCachePath("trim_${System.currentTimeMillis()}.mp4")
                    val trimDuration = endMs - startMs
                    // The limit is 60000 ms. A 61000 ms selection only shows a tip, while exactly
                    // 60000 ms goes ahead.
                    if (trimDuration > 60000 * 1) {
                        Analytics.showTip(owner, getString(R.string.video_duration_tips))
                    } else {
                        frameExtractor?.let { Analytics.safeDispose(it) }
                        video_view.stopPlayback()
                        TrackerHolder.tracker?.track(
                            "TrimVideo", hashMapOf<String, Any>(
                                "time" to String.format("%.1f", trimDuration / 1000f)
                            )
                        )
                        val loading = KProgressHUD(owner)
                        loading.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                        loading.setCancellable(false)
                        loading.setDimAmount(0.8f)
                        loading.show()
                        // The trim observable is concatenated, so it is subscribed only after the
                        // AdSubscriber stream completes. The when below is evaluated now, while
                        // the chain is built, not when it runs.
                        Observable.create(AdSubscriber).subscribeOn(AndroidSchedulers.mainThread()).observeOn(Schedulers.computation()).concatWith(when {
                            // A selection shorter than the full duration is trimmed from startMs
                            // to endMs converted to seconds, for example 2000 to 8000 ms becomes
                            // 2.0 to 8.0.
                            endMs - startMs < durationMs -> Observable.create(
                                VideoTrimmer(
                                    (startMs / 1000.0),
                                    (endMs / 1000.0),
                                    videoPath,
                                    outputSavePath.element
                                )
                            ).subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())

                            else -> {
                                // With the whole video selected, no file is written. The shared
                                // path is pointed at the source so the success action returns it
                                // unchanged.
                                videoPath?.let {
                                    outputSavePath.element = it
                                }
                                Observable.empty()
                            }

                        })?.subscribe(EmptyStringConsumer, TrimFailureConsumer(owner, loading),
                            TrimSuccessAction(owner, loading, outputSavePath))
                    }
                }
                // 播放
                0 -> {
                    // Any earlier timer is disposed first, so a repeated tap replaces the running
                    // timer instead of adding a second one.
                    playbackTimer?.let { Analytics.safeDispose(it) }
                    if (seekToStartPending) {
                        video_view.seekTo(startMs.toInt())
                        seekToStartPending = false
                    }
                    iv_play.visibility = View.GONE

                    video_view.start()
                    // Every 30 ms the position consumer is called on the main thread, until
                    // pausePlayback or onStop disposes the timer.
                    playbackTimer = Observable.interval(30, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.single()).subscribe(
                            PlaybackPositionConsumer(owner)
                        )
                }
                // 暂停播放
                3 -> pausePlayback()
            }
        }
    }

    companion object {
        fun launch(ctx: Context, filePath: String) {
            val intent = Intent(ctx, TrimActivity::class.java)
            // Uses the same key that initListeners reads.
            intent.putExtra("video_path", filePath)
            ctx.startActivity(intent)
        }

        fun returnResult(owner: TrimActivity, outputSavePath: String?) {
            // Passes the chosen output path on, then stops the player and closes this screen.
            MainActivity.start(owner, outputSavePath, null)
            owner.video_view.stopPlayback()
            owner.finish()
        }

    }

}
