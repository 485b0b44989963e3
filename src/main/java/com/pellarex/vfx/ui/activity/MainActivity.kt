package com.pellarex.vfx.ui.activity

import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Point
import android.graphics.PointF
import android.graphics.RectF
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import android.media.MediaMetadataRetriever
import android.media.MediaPlayer
import android.opengl.GLSurfaceView
import android.util.Size
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.EditText
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.doAfterTextChanged
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import app.media.Analytics
import app.media.MusicPlayer
import app.media.VideoInfo
import app.media.cache.EffectPaths
import app.media.cache.MusicPaths
import app.render.PathPoints
import app.render.filter.StickerFilter
import app.render2.FrameUpdateTask
import app.render2.FrameUpdater
import app.render2.UpdateRunnable
import app.render2.VideoExportTask
import app.res.ViewIds
import app.res.controller.RenderController
import app.storage.StoragePaths
import app.ui.callbacks.ActivityUpdateRunnable
import app.ui.callbacks.ApplyEffectRunnable
import app.ui.callbacks.AspectRatioAdjuster
import app.ui.callbacks.BitmapRenderRunnable
import app.ui.callbacks.CategoryShower
import app.ui.callbacks.DraftRestoreRunnable
import app.ui.callbacks.EditorDelegate
import app.ui.callbacks.EffectAddedHandler
import app.ui.callbacks.SketchKeyFrameTimeComparator
import app.ui.callbacks.EffectRemover
import app.ui.callbacks.EffectScrollSetupRunnable
import app.ui.callbacks.EffectSelectHandler
import app.ui.callbacks.EffectThumbsSetupRunnable
import app.ui.callbacks.FilterBitmapConsumer
import app.ui.callbacks.FrameExtractor
import app.ui.callbacks.ItemClickableEnabler
import app.ui.callbacks.KeyFrameFilter
import app.ui.callbacks.MusicAddedHandler
import app.ui.callbacks.MusicEditShower
import app.ui.callbacks.MusicEffectSelectedHandler
import app.ui.callbacks.MusicRangeHandler
import app.ui.callbacks.MusicTimestampUpdater
import app.ui.callbacks.QuietErrorConsumer
import app.ui.callbacks.RateDialogActivity
import app.ui.callbacks.RenderUpdateRunnable
import app.ui.callbacks.ScrollListenerReset
import app.ui.callbacks.SketchResultConsumer
import app.ui.callbacks.StickerToFrontRunnable
import app.ui.callbacks.StickerDetectRunnable
import app.ui.callbacks.StickerRangeRunnable
import app.ui.callbacks.StickerRangeUpdater
import app.ui.callbacks.StickerRefreshRunnable
import app.ui.callbacks.StickerScrollSetup
import app.ui.callbacks.StyleFilterSelectedHandler
import app.ui.callbacks.ThumbRefreshConsumer
import app.ui.callbacks.ThumbsAdapterAttacher
import app.ui.callbacks.VideoFrameSource
import app.ui.callbacks.VideoRatioChangeHandler
import app.vfx.render.BitmapKeyFrame
import app.vfx.render.BitmapRenderModel
import app.vfx.render.PointLineKeyFrame
import app.vfx.render.PointLineRenderModel
import app.vfx.render.RenderModel
import body.model.PoseInitializer
import com.kaopiz.kprogresshud.KProgressHUD
import com.pellarex.ultrafx.R
import com.pellarex.vfx.common.config.Music
import com.pellarex.vfx.models.DraftModel
import com.pellarex.vfx.models.DraftRepository
import com.pellarex.vfx.models.EffectViewModel
import com.pellarex.vfx.models.MusicModel
import com.pellarex.vfx.models.StickerDurationDraftModel
import com.pellarex.vfx.models.VideoEffect
import com.pellarex.vfx.render.VFXRender
import com.pellarex.vfx.ui.views.BottomCanvasView
import com.pellarex.vfx.ui.views.BottomContainerView
import com.pellarex.vfx.ui.views.BottomEffectView
import com.pellarex.vfx.ui.views.BottomFilterView
import com.pellarex.vfx.ui.views.BottomFontView
import com.pellarex.vfx.ui.views.BottomMusicCategoryView
import com.pellarex.vfx.ui.views.BottomMusicDetailView
import com.pellarex.vfx.ui.views.BottomMusicEditView
import com.pellarex.vfx.ui.views.BottomMusicView
import com.pellarex.vfx.ui.views.BottomStickerView
import com.pellarex.vfx.ui.views.FXHorizontalScrollView
import com.pellarex.vfx.ui.views.StickerDuration
import com.pellarex.vfx.ui.views.StickerDurationView
import com.xiaopo.flying.sticker.DrawableSticker
import com.xiaopo.flying.sticker.Sticker
import com.xiaopo.flying.sticker.StickerView
import com.xiaopo.flying.sticker.TextSticker
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.jvm.internal.Ref
import unnamed.DraftApplyTask
import unnamed.MainActivityFunction
import unnamed.StickerRunnable

/**
 * The editor: plays the video with its edit, keeps the timeline under the playhead, opens the
 * panels, and saves the edit as a draft when the user leaves.
 */
class MainActivity : RateDialogActivity() {

    /**
     * Lazy, so the provider is used only once the activity exists.
     */
    val viewModel: EffectViewModel by lazy { ViewModelProvider(this).get(EffectViewModel::class.java) }
    lateinit var videoRender: VFXRender
    internal lateinit var sourceVideoInfo: VideoInfo
    var editingSketch: PointLineRenderModel? = null
    private val disposables = CompositeDisposable()
    /**
     * Emptied on first use, so thumbnails from an earlier video never show.
     */
    private val thumbsDir by lazy { File(cacheDir, "thumbs").apply { deleteRecursively(); mkdirs() } }
    private var thumbCount = 0
    /**
     * The width of the thumbnail strip; sticker rows are made as wide.
     */
    private var timelineWidth = 0

    /** Each sticker's row on the sticker panel's timeline, by sticker id; the selected one shows. */
    private val stickerRows = LinkedHashMap<String, StickerDurationView>()
    private val stickerView: StickerView get() = findViewById(ViewIds.sticker_view)

    /**
     * The pose model is loaded at most once per editor.
     */
    private var poseStarted = false

    /** The text sticker the text panel edits. */
    private var editingText: TextSticker? = null

    override fun getLayoutResId() = R.layout.activity_main

    override fun initListeners() {
        val path = intent.getStringExtra("video_path")
        // This may finish the activity; then nothing below runs.
        checkVideoFileOrExit(path)
        if (isFinishing || path == null) return
        sourceVideoInfo = Analytics.getVideoInfo(path)
        val size = sourceVideoInfo.size
        // For example, 1920x1080 gives 1.777… and "1920:1080".
        viewModel.videoRatio = size.width.toFloat() / size.height
        viewModel.videoRatioString = "${size.width}:${size.height}"
        videoRender = VFXRender(path, size)
        videoRender.attach(findViewById(ViewIds.glsv_video))
        // Every drawn frame's position goes on to the UI thread.
        disposables.add(videoRender.frameSubject.positions.subscribe(EditorDelegate(this)))

        findViewById<View>(ViewIds.iv_video_control).setOnClickListener(ControlClickListener(8, this))
        findViewById<View>(ViewIds.iv_back).setOnClickListener(ControlClickListener(6, this))
        findViewById<View>(ViewIds.iv_right).setOnClickListener(ControlClickListener(7, this))
        // The index in this list is the kind ControlClickListener gets: 0 for tv_sticker through 5
        // for tv_music. Kinds 6 to 9 are set on the other views.
        listOf(ViewIds.tv_sticker, ViewIds.tv_effect, ViewIds.tv_canvas, ViewIds.tv_text, ViewIds.tv_sketch, ViewIds.tv_music)
            .forEachIndexed { kind, id -> findViewById<View>(id).setOnClickListener(ControlClickListener(kind, this)) }
        findViewById<View>(ViewIds.iv_effect).setOnClickListener(EffectClickListener(this))
        setupCanvasView()
        findViewById<View>(ViewIds.iv_sketch).setOnClickListener(ControlClickListener(9, this))
        findViewById<View>(ViewIds.glsv_video).setOnTouchListener { _, event -> onVideoTouch(event) }
        findViewById<View>(ViewIds.iv_music).setOnClickListener { openMusicView() }
        findViewById<View>(ViewIds.iv_sticker).setOnClickListener { openStickerView() }
        findViewById<View>(ViewIds.iv_text).setOnClickListener { addTextSticker() }
        stickerView.onStickerOperationListener = StickerOperations()
    }

    override fun initViews() {
        // After an early exit from initListeners, the renderer and the video info were never set.
        if (isFinishing) return
        setupTimeline()
        setupScrollListeners()
        val draftId = intent.getLongExtra("draft_id", 0)
        // Cleared before any draft is loaded.
        DraftRepository.clear()
        // 0 means no draft was passed.
        if (draftId != 0L) DraftRepository.getDraft(draftId)?.let { restoreDraft(it) }
    }

    /** One thumbnail a second along the timeline, extracted in the background. */
    private fun setupTimeline() {
        // Whole seconds: 4500 ms gives 4 thumbnails, and anything under a second gives 1.
        val durationSec = sourceVideoInfo.duration / 1000
        thumbCount = durationSec.coerceAtLeast(1)
        val thumbs = findViewById<RecyclerView>(ViewIds.rv_thumbs)
        val thumbWidth = resources.displayMetrics.density * 48
        val thumbHeight = resources.displayMetrics.density * 64
        // At density 2, each thumbnail is 96 px, so 10 s makes 960 px.
        timelineWidth = thumbCount * thumbWidth.toInt()
        thumbs.adapter = ThumbAdapter(thumbsDir, thumbCount, thumbWidth.toInt(), thumbHeight.toInt())
        val timeline = findViewById<FXHorizontalScrollView>(ViewIds.nsv_container)
        timeline.post {
            // Half a screen of space at each end, so the centre line can reach the first and the
            // last frame.
            thumbs.setPadding(timeline.width / 2, 0, timeline.width / 2, 0)
            thumbs.clipToPadding = false
        }
        val retriever = MediaMetadataRetriever()
        retriever.setDataSource(sourceVideoInfo.videoPath)
        val size = sourceVideoInfo.size
        val frameHeight = thumbHeight.toInt()
        // Keeps the video's ratio: at 128 px high, a 1920x1080 video gives 227 px. The guards stop
        // a zero size.
        val frameWidth = (frameHeight * size.width / size.height.coerceAtLeast(1)).coerceAtLeast(1)
        // Extracted on an io thread. Each frame refreshes the strip and errors are dropped. At
        // completion the adapter is attached.
        disposables.add(Observable.create(FrameExtractor(thumbCount - 1, retriever, 1, thumbsDir.path, frameWidth, frameHeight))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(ThumbRefreshConsumer(this), QuietErrorConsumer, ThumbsAdapterAttacher(this)))
    }

    private fun restoreDraft(draft: DraftModel) {
        // The draft's effects and sketches enter the chain before the views are set up.
        videoRender.filterChain.effects.addAll(draft.effectRendermodel)
        videoRender.filterChain.models.addAll(draft.pointLineRenderModel)
        MusicPlayer.segments.clear()
        MusicPlayer.segments.addAll(draft.musicModelList)
        setupMusicView()
        val root = findViewById<View>(ViewIds.csl_video_container)
        // Posted to run after layout, in this order.
        root.post(DraftRestoreRunnable(this, draft))
        root.post(DraftApplyTask(0, this, draft))
        root.post(DraftApplyTask(1, this, draft))
    }

    /** Inflates the music timeline the first time it is needed. */
    fun setupMusicView() {
        // The stub can only be found until it is inflated; after that the lookup gives null and
        // this is skipped.
        findViewById<ViewStub?>(ViewIds.music_view_sub)?.visibility = View.VISIBLE
        findViewById<BottomMusicView>(ViewIds.music_view).apply {
            duration = sourceVideoInfo.duration
            onClickMusic = { openMusicCategoryView() }
            onClickEdit = { openMusicEditView(it) }
            onClickHide = ViewAction(1, this@MainActivity)
            // These replace the listeners that setupScrollListeners put on the main timeline.
            findViewById<FXHorizontalScrollView>(ViewIds.nsv_container).apply {
                scrollChangedListener = ViewAction(0, this@MainActivity)
                pauseInvoke = ViewAction(2, this@MainActivity)
            }
            findViewById<StickerDurationView>(ViewIds.music_duration_view).pausePlayInvoke = ViewAction(2, this@MainActivity)
        }
    }

    /** The bars of a timeline, as a draft keeps them. */
    private fun durationsOf(panel: View?, timeline: Int): ArrayList<StickerDurationDraftModel> =
        panel?.findViewById<StickerDurationView>(timeline)?.stickerDurations?.mapTo(ArrayList()) {
            // The keyframes are copied, so the draft doesn't change along with the bar.
            StickerDurationDraftModel(it.stickerId, it.range, it.duration, ArrayList(it.keyframes), it.iconPath, it.text)
        } ?: ArrayList()

    /** Scrolls a timeline so that its centre line stands at the time (ms). */
    fun scrollToTime(view: FXHorizontalScrollView?, time: Int) {
        view ?: return
        // The scroll range is the content's width less the view's.
        val slideWidth = (view.getChildAt(0)?.width ?: 0) - view.width
        val duration = sourceVideoInfo.duration.coerceAtLeast(1)
        // With a duration of 10000, a range of 2000 and a time of 2500, the scroll is 500.
        view.scrollTo((time.toFloat() / duration * slideWidth).toInt(), 0)
    }

    /** Shows the frame under a timeline's centre line. */
    fun syncVideoToScroll(view: FXHorizontalScrollView) {
        val slideWidth = (view.getChildAt(0)?.width ?: 0) - view.width
        // Before layout there is nothing to scroll, so there is no seek.
        if (slideWidth <= 0) return
        // The inverse of scrollToTime: 500 of 2000 over 10000 ms gives 2500.
        val position = (view.scrollX.toFloat() / slideWidth * sourceVideoInfo.duration).toInt()
            .coerceIn(0, sourceVideoInfo.duration)
        viewModel.videoCurrentPosition = position
        videoRender.filterChain.videoSource?.player?.seekTo(position)
        // Draws the sought frame while paused.
        videoRender.renderState = position
        updateStickerPositions(position)
    }

    /** Seeking follows the user's scrolling of the main timeline. */
    fun setupScrollListeners() {
        val timeline = findViewById<FXHorizontalScrollView>(ViewIds.nsv_container)
        timeline.pauseInvoke = { pauseOnInteraction() }
        timeline.scrollChangedListener = { syncVideoToScroll(timeline) }
    }

    /** A touch on the edit stops the playback. */
    fun pauseOnInteraction() {
        // The play control is selected while the video plays.
        if (findViewById<ImageView>(ViewIds.iv_video_control).isSelected) pausePlayback()
    }

    fun pausePlayback() {
        findViewById<ImageView>(ViewIds.iv_video_control).isSelected = false
        videoRender.filterChain.videoSource?.player?.pause()
        MusicPlayer.releaseAll()
        // Posted, so the reset comes after the scroll events already queued.
        findViewById<View>(ViewIds.nsv_container).post(ScrollListenerReset(this))
    }

    fun clearStickerSelection() {
        stickerView.handlingSticker = null
    }

    /** Each sticker stands where its keyframes put it at the time (ms), part way between two of them. */
    fun updateStickerPositions(position: Int) {
        for (sticker in stickerView.stickers) {
            // A sticker with no model or no keyframes keeps its matrix.
            val frames = keyFramesOf(sticker.stickerId)?.toList()?.takeIf { it.isNotEmpty() } ?: continue
            // Keyframes are kept sorted with one per time. Before the first or after the last, the
            // nearest one holds.
            val i = frames.indexOfLast { it.frameTime <= position }
            val corners = if (i < 0 || i == frames.lastIndex) frames[maxOf(i, 0)].framePosition else {
                val (from, to) = frames[i] to frames[i + 1]
                // With frames at 1000 and 3000, position 1500 gives t = 0.25. The times differ, so
                // the divisor is never 0.
                val t = (position - from.frameTime).toFloat() / (to.frameTime - from.frameTime)
                FloatArray(8) { from.framePosition[it] + (to.framePosition[it] - from.framePosition[it]) * t }
            }
            // Three corner pairs fix an affine map from the sticker's bounds to the interpolated
            // corners.
            sticker.matrix.setPolyToPoly(sticker.boundPoints, 0, corners, 0, 3)
        }
        stickerView.invalidate()
    }

    /** Wires the effects timeline once its stub is inflated. */
    fun setupEffectContainer() {
        findViewById<BottomContainerView>(ViewIds.effect_container).apply {
            duration = sourceVideoInfo.duration
            onClickFilter = MainActivityFunction(1, this@MainActivity)
            onClickEffect = MainActivityFunction(2, this@MainActivity)
            onClickEdit = MainActivityFunction(3, this@MainActivity)
            onClickHide = MainActivityFunction(0, this@MainActivity)
            onClickDelete = EffectRemover(this@MainActivity)
            post(EffectScrollSetupRunnable(this@MainActivity))
            post(EffectThumbsSetupRunnable(this@MainActivity))
        }
    }

    /** A picked effect is added at the playhead, or retypes the one there in edit mode. */
    fun setupEffectView() {
        findViewById<BottomEffectView>(ViewIds.effect_view).onItemClick = EffectSelectHandler(this)
    }

    /** The LUT list shows the video's first frame through each filter; a pick applies it. */
    fun setupFilterView() {
        findViewById<BottomFilterView>(ViewIds.filter_view).onItemClick = StyleFilterSelectedHandler(this)
        disposables.add(Observable.create(VideoFrameSource(this))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(FilterBitmapConsumer(this), QuietErrorConsumer))
    }

    fun applyVideoRatio(ratio: String) {
        viewModel.videoRatioString = ratio
        // "9:16" gives 9 and 16, so a ratio of 0.5625.
        val (width, height) = ratio.split(":").map { it.toFloat() }
        viewModel.videoRatio = width / height
        val container = findViewById<View>(ViewIds.csl_video_container)
        val video = findViewById<View>(ViewIds.glsv_video)
        val xScale = Ref.FloatRef().apply { element = 1f }
        val yScale = Ref.FloatRef().apply { element = 1f }
        var oldWidth = 0
        var oldHeight = 0
        container.post {
            // Read in the first post, before the adjuster changes the layout.
            oldWidth = video.width
            oldHeight = video.height
        }
        container.post(AspectRatioAdjuster(this, height / width, ratio))
        // Posted from behind the relayout the adjuster asks for, so the video has its new size:
        // the keyframes keep their place on the resized canvas.
        container.post {
            video.post {
                if (oldWidth > 0 && oldHeight > 0) {
                    // For example, a width going from 1080 to 720 gives 0.667. When no old size
                    // was read, the scales stay at 1.
                    xScale.element = video.width.toFloat() / oldWidth
                    yScale.element = video.height.toFloat() / oldHeight
                }
                RenderUpdateRunnable(this, xScale, yScale, width.toInt(), height.toInt()).run()
            }
        }
    }

    /**
     * Saves the edit: after the interstitial gate, renders it to a video with its music mixed in,
     * showing the progress, then opens the preview; a failure offers to contact us.
     */
    fun exportVideoAction() {
        pausePlayback()
        // Not cancellable: the export runs to its result.
        val dialog = KProgressHUD(this).setStyle(KProgressHUD.Style.ANNULAR_DETERMINATE).setCancellable(false)
            .setMaxProgress(100).show()
        val time = System.currentTimeMillis()
        val outputFile = File(StoragePaths.getExternalCachePath("export_$time.mp4"))
        // The editor's canvas, each side even for the encoder, at the canvas ratio picked.
        val canvas = videoRender.stickerRenderer.orthoCube.viewport
        // Integer halving rounds each side down to even: 1081 becomes 1080.
        val controller = RenderController(Size(canvas.width() / 2 * 2, canvas.height() / 2 * 2), File(StoragePaths.getExternalCachePath("render_$time.mp4")))
        // The export composes at the same canvas ratio as the editor.
        controller.stickerRenderer?.aspectRatio = videoRender.filterChain.canvasRatio
        controller.exportListener = VideoExportTask(videoRender, outputFile, controller, controller.outputFile)
        val duration = sourceVideoInfo.duration.coerceAtLeast(1)
        // For example, 5000 of 10000 gives 50.
        val progress = videoRender.frameSubject.positions.map { (it * 100 / duration).coerceIn(0, 100) }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(ProgressConsumer(dialog))
        disposables.add(progress)
        // Only the first result counts. The render starts when concat subscribes to it, after the
        // gate completes.
        val render = videoRender.frameSubject.results.take(1).doOnSubscribe {
            // The three posts run in this order on the render thread.
            controller.handler?.post(FrameUpdateTask(videoRender, controller))
            controller.handler?.post { controller.stickerRenderer?.videoSource?.player?.startPlay() }
            controller.handler?.post(UpdateRunnable(FrameUpdater(videoRender, controller)))
        }
        disposables.add(Observable.create(CheckEmitter.instance).concatWith(render)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ done ->
                progress.dispose()
                controller.release()
                // Only a true result counts as success.
                if (done == true) {
                    dialog.setProgress(100)
                    dialog.dismiss()
                    PreviewActivity.start(this, outputFile.path)
                } else {
                    dialog.dismiss()
                    showContactUsDialog(getString(R.string.save_failed_contact_us))
                }
            }, QuietErrorConsumer))
    }

    /** Leaving the editor keeps the edit as a draft. */
    override fun onBackPressed() {
        pausePlayback()
        // Only effects, sketch models, the LUT name, the canvas ratio and the music go into the
        // draft.
        DraftRepository.saveDraft(
            DraftModel(
                videoPath = sourceVideoInfo.videoPath,
                effectRendermodel = CopyOnWriteArrayList(videoRender.filterChain.effects),
                pointLineRenderModel = ArrayList(videoRender.filterChain.models.filterIsInstance<PointLineRenderModel>()),
                filterName = videoRender.filterName,
                canvasRatio = viewModel.videoRatioString,
                musicDurationList = durationsOf(findViewById(ViewIds.music_view), ViewIds.music_duration_view),
                musicModelList = ArrayList(MusicPlayer.segments)
            )
        )
        // The draft is saved before the default back handling finishes the activity.
        super.onBackPressed()
    }

    override fun onPause() {
        super.onPause()
        // initListeners may have returned before the renderer was made.
        if (::videoRender.isInitialized) pausePlayback()
    }

    override fun onDestroy() {
        super.onDestroy()
        disposables.dispose()
        // Queued on the GL thread, because textures can only be deleted with its context current.
        if (::videoRender.isInitialized) findViewById<GLSurfaceView>(ViewIds.glsv_video).queueEvent { videoRender.stickerRenderer.release() }
    }

    /** The canvas panel opens from the toolbar; it offers the video's own ratio first. */
    private fun setupCanvasView() {
        findViewById<BottomCanvasView>(ViewIds.canvas_view).apply {
            setOriginVideoRatio(viewModel.videoRatioString)
            onItemClick = VideoRatioChangeHandler(this@MainActivity)
        }
        findViewById<View>(ViewIds.iv_canvas).setOnClickListener {
            pauseOnInteraction()
            findViewById<BottomCanvasView>(ViewIds.canvas_view).show()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            100 -> if (resultCode == RESULT_OK) addSketch()
            // Cancelled or confirmed, the sketch goes back into the chain.
            101 -> endSketchEdit(resultCode == RESULT_OK)
        }
    }

    /** The strokes drawn in SketchActivity become a sketch shown from the current time to the end. */
    private fun addSketch() {
        val time = viewModel.videoCurrentPosition
        // Cloned, so later edits of PathPoints.paths don't reach the model.
        val points = PathPoints.clonePaths(PathPoints.paths)
        // The sketch spans from the current time to the video's end.
        videoRender.filterChain.models.add(PointLineRenderModel(UUID.randomUUID().toString(), FloatArray(0),
            arrayListOf(PointLineKeyFrame(time, centerOf(points), points)), 0, 1f, time.toFloat()..sourceVideoInfo.duration.toFloat(),
            BitmapFactory.decodeFile(StoragePaths.getCachePath("frame.png")), PathPoints.defaultStyle.copy()))
        videoRender.glView?.requestRender()
    }

    /** A tap on a sketch shown at the current time opens its key points for editing at this time. */
    private fun onVideoTouch(event: MotionEvent): Boolean {
        // Only a finger lift acts. Returning true for every event keeps the gesture coming here,
        // so the lift arrives.
        if (event.action != MotionEvent.ACTION_UP) return true
        pauseOnInteraction()
        val time = viewModel.videoCurrentPosition.toFloat()
        // The last match is the one drawn on top.
        val sketch = videoRender.filterChain.models.filterIsInstance<PointLineRenderModel>().lastOrNull {
            val size = it.colorSize.pointSize
            // The bounds grow by the point size, so a tap on a stroke's edge still hits.
            time in it.range && RectF(it.bounds).apply { inset(-size, -size) }.contains(event.x, event.y)
        } ?: return true
        PathPoints.paths = PathPoints.clonePaths(sketch.pointLists)
        editingSketch = sketch
        // Out of the chain while its points are edited, so the captured frame doesn't show it.
        videoRender.filterChain.models.remove(sketch)
        disposables.add(videoRender.captureFrame().observeOn(AndroidSchedulers.mainThread())
            .subscribe(SketchResultConsumer(this), Consumer<Throwable> { endSketchEdit(false) }))
        return true
    }

    /** The edited key points become the sketch's keyframe at the current time; the sketch goes back in the chain. */
    private fun endSketchEdit(confirmed: Boolean) {
        val sketch = editingSketch ?: return
        // Cleared first, so a second result finds nothing to end.
        editingSketch = null
        if (confirmed) {
            val time = viewModel.videoCurrentPosition
            val points = PathPoints.clonePaths(PathPoints.paths)
            // One keyframe per time: one already at this time is replaced.
            sketch.keyFrames.removeAll { it.frameTime == time }
            sketch.keyFrames.add(PointLineKeyFrame(time, centerOf(points), points))
            // Kept in time order.
            sketch.keyFrames.sortWith(SketchKeyFrameTimeComparator())
        }
        videoRender.filterChain.models.add(sketch)
        videoRender.glView?.requestRender()
    }

    /** The middle of the points' bounding box. */
    private fun centerOf(paths: ArrayList<ArrayList<PointF>>): PointF {
        val points = paths.flatten()
        // No points gives (0, 0).
        if (points.isEmpty()) return PointF()
        // Points spanning x 10..50 and y 20..40 give (30, 30).
        return PointF((points.minOf { it.x } + points.maxOf { it.x }) / 2, (points.minOf { it.y } + points.maxOf { it.y }) / 2)
    }

    /** iv_music: pauses and shows the music timeline at the playhead. */
    fun openMusicView() {
        pauseOnInteraction()
        // A stub that can still be found means the view isn't inflated yet.
        if (findViewById<ViewStub?>(ViewIds.music_view_sub) != null) setupMusicView()
        findViewById<BottomMusicView>(ViewIds.music_view).apply {
            // Posted, so a freshly inflated view shows after its layout.
            post {
                show()
                scrollToPosition(viewModel.videoCurrentPosition)
                updateIconStatus(viewModel.videoCurrentPosition)
            }
        }
    }

    /** The music library, inflated the first time. */
    private fun openMusicCategoryView() {
        findViewById<ViewStub?>(ViewIds.music_category_sub)?.let {
            it.visibility = View.VISIBLE
            findViewById<BottomMusicCategoryView>(ViewIds.music_category_view).onItemClick = MusicEffectSelectedHandler(this)
        }
        findViewById<View>(ViewIds.music_category_view).post(CategoryShower(this))
    }

    /** A category's tracks: Use puts the track on the music timeline. */
    fun setupMusicDetailView() {
        findViewById<BottomMusicDetailView>(ViewIds.music_detail_view).onClickUse = MusicAddedHandler(this)
    }

    /** The trim editor of a segment, inflated the first time. */
    private fun openMusicEditView(model: MusicModel) {
        findViewById<ViewStub?>(ViewIds.music_edit_sub)?.let {
            it.visibility = View.VISIBLE
            findViewById<BottomMusicEditView>(ViewIds.music_edit_view).apply {
                onClickHide = ItemClickableEnabler(this@MainActivity)
                onDurationChange = MusicRangeHandler(this@MainActivity)
            }
        }
        findViewById<View>(ViewIds.music_edit_view).post(MusicEditShower(this, model))
    }

    /**
     * Puts a downloaded track on the music timeline at the playhead, as long as the track but
     * ending before the next segment and at the video's end.
     */
    fun addMusic(music: Music) {
        val path = MusicPaths.getPath(music)
        // The track's length in ms. An unreadable file gives 0, and then nothing is added.
        val length = runCatching { MediaPlayer().run { setDataSource(path); prepare(); duration.also { release() } } }.getOrDefault(0)
        val start = viewModel.videoCurrentPosition
        // Segment ranges are kept ×1000 (µs); here they are turned back to ms.
        val next = MusicPlayer.segments.map { it.range.first / 1000 }.filter { it > start }.minOrNull() ?: Int.MAX_VALUE
        // For example, start 2000, length 30000 and video 10000 give 10000. A segment starting at
        // 6000 cuts it to 5999.
        val end = minOf(start + length, sourceVideoInfo.duration, next - 1)
        if (end <= start) return
        val id = UUID.randomUUID().toString()
        val bar = StickerDuration(start..end, sourceVideoInfo.duration, id).apply {
            maxLength = length
            drawIndicator = false
            text = music.name
            rangeChangeListener = MusicTimestampUpdater
        }
        // If the music view refuses the bar, no segment is added.
        if (!findViewById<BottomMusicView>(ViewIds.music_view).addMusicDuration(bar)) return
        // Kept ×1000. The second range runs over the track from its own start.
        MusicPlayer.segments.add(MusicModel(id, path, start * 1000..end * 1000, 0..(end - start) * 1000, 100, length))
    }

    /** iv_sticker: pauses and shows the effect stickers, with the timeline at the playhead. */
    fun openStickerView() {
        pauseOnInteraction()
        // The pose model loads on an io thread, only once.
        if (!poseStarted) Schedulers.io().scheduleDirect(PoseInitializer(POSE_MODEL, assets))
        poseStarted = true
        stickerPanel().apply { post { show(); post(StickerScrollSetup(this@MainActivity)) } }
    }

    /** The sticker panel, inflated and filled with the config's effects the first time. */
    private fun stickerPanel(): BottomStickerView {
        findViewById<ViewStub?>(ViewIds.sticker_effect_view_sub)?.let {
            it.visibility = View.VISIBLE
            findViewById<BottomStickerView>(ViewIds.sticker_effect_view).apply {
                duration = sourceVideoInfo.duration
                setEffectList(viewModel.getEffects(), EffectAddedHandler(this@MainActivity))
                onClickHide = {
                    post(ActivityUpdateRunnable(this@MainActivity))
                    scrollToTime(this@MainActivity.findViewById(ViewIds.nsv_container), viewModel.videoCurrentPosition)
                }
            }
        }
        return findViewById(ViewIds.sticker_effect_view)
    }

    /**
     * Puts a downloaded effect on the video from the playhead to the end, its sticker placed on the
     * body part the effect names, as found in the current frame.
     */
    fun addEffectSticker(effect: VideoEffect) {
        // With no preview image, nothing is added.
        val icon = BitmapFactory.decodeFile(EffectPaths.getPreviewImagePath(effect.effectName)) ?: return
        val sticker = DrawableSticker(BitmapDrawable(resources, icon))
        val id = UUID.randomUUID().toString()
        sticker.stickerId = id
        val range = viewModel.videoCurrentPosition..sourceVideoInfo.duration
        sticker.startAndEndPoint = Point(range.first, range.last)
        // The runnable reads the id from the ref when it runs.
        val filterId = Ref.ObjectRef<String>().apply { element = id }
        StickerDetectRunnable(this, sticker, effect, id, range, effect.effectName, filterId).run()
    }

    /**
     * A sticker new on the video gets its row on the sticker timeline, over its range, and is
     * selected; a text sticker's bitmap becomes a model of its own.
     */
    fun onStickerAdded(position: Int, stickerId: String) {
        val sticker = stickerView.stickers.find { it.stickerId == stickerId } ?: return
        val duration = sourceVideoInfo.duration
        // A sticker without a range gets one from the playhead to the end.
        val range = sticker.startAndEndPoint?.let { it.x..it.y } ?: position..duration
        sticker.startAndEndPoint = Point(range.first, range.last)
        val model = videoRender.findModel(stickerId)
        // Only a sticker with no model yet gets a bitmap model; effect stickers already have
        // theirs.
        if (model == null) {
            val frame = BitmapKeyFrame(position, sticker.mappedBoundPoints, sticker.currentAngle, sticker.currentScale, sticker.mappedCenterPoint)
            val bitmap = sticker.toBitmap()
            BitmapRenderRunnable(bitmap, this, BitmapRenderModel(stickerId, sticker.mappedBoundPoints, arrayListOf(frame), 0, 1f,
                range.first.toFloat()..range.last.toFloat(), bitmap, null, null)).run()
        }
        val bar = StickerDuration(range, duration, stickerId)
        (sticker as? TextSticker)?.let { bar.addText(it.text, null) }
        (model as? StickerFilter)?.let { bar.addEffectIcon(EffectPaths.getPreviewImagePath(it.stickerName)) }
        bar.rangeChangeListener = StickerRangeUpdater(this, bar, stickerId)
        val row = StickerDurationView(this).apply {
            totalLength = duration
            pausePlayInvoke = { pauseOnInteraction() }
            addStickerDuration(bar)
        }
        // The row is as wide as the thumbnail strip, so its times line up with the thumbnails.
        stickerPanel().findViewById<ViewGroup>(ViewIds.cl_container).addView(row,
            ConstraintLayout.LayoutParams(timelineWidth, ViewGroup.LayoutParams.MATCH_PARENT).apply {
                startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                topToTop = ConstraintLayout.LayoutParams.PARENT_ID
            })
        stickerRows[stickerId] = row
        markKeyFrame(stickerId, position)
        selectSticker(stickerId)
    }

    /** The panel shows the sticker's row. */
    private fun selectSticker(stickerId: String) {
        // INVISIBLE keeps the rows' layout while only one shows.
        stickerRows.forEach { (id, row) -> row.visibility = if (id == stickerId) View.VISIBLE else View.INVISIBLE }
    }

    private fun keyFramesOf(stickerId: String): ArrayList<BitmapKeyFrame>? = when (val model = videoRender.findModel(stickerId)) {
        is BitmapRenderModel -> model.keyFrames
        is StickerFilter -> model.keyFrames
        else -> null
    }

    /** The sticker's place on the video becomes its keyframe at the time (ms), marked on its bar. */
    fun addKeyFrame(time: Int, stickerId: String) {
        val sticker = stickerView.stickers.find { it.stickerId == stickerId } ?: return
        val frame = BitmapKeyFrame(time, sticker.mappedBoundPoints, sticker.currentAngle, sticker.currentScale, sticker.mappedCenterPoint)
        val model = videoRender.findModel(stickerId)
        // A text model's frames are copied; other kinds are edited in place.
        val frames = (if (model is BitmapRenderModel) ArrayList(model.keyFrames) else keyFramesOf(stickerId)) ?: return
        // One keyframe per time: one already at this time is replaced.
        frames.removeAll { it.frameTime == time }
        frames.add(frame)
        frames.sortWith(KeyFrameTimeComparator())
        // A text model is replaced whole, so the renderer never reads its keyframes half changed.
        if (model is BitmapRenderModel) {
            StickerRangeRunnable(this, Ref.ObjectRef<String>().apply { element = stickerId }, model.copy(keyFrames = frames)).run()
        }
        markKeyFrame(stickerId, time)
        videoRender.glView?.requestRender()
    }

    private fun markKeyFrame(stickerId: String, time: Int) {
        val row = stickerRows[stickerId] ?: return
        val bar = row.stickerDurations.firstOrNull() ?: return
        // The bar learns its width when drawn; until then it is the row's less the two handles.
        if (bar.width == 0) bar.width = timelineWidth - 2 * resources.getDimensionPixelSize(R.dimen.indicator_width)
        // The sign's place is a fraction of the video: 2500 of 10000 gives 0.25.
        bar.addKeyFrameSign(time.toFloat() / sourceVideoInfo.duration)
        row.invalidate()
    }

    /**
     * A text sticker drawn again from its text, font and colour: its model gets the new bitmap,
     * with the sticker's new bounds as its keyframe at the playhead.
     */
    fun redrawTextSticker(sticker: TextSticker) {
        stickerView.invalidate()
        stickerRows[sticker.stickerId]?.let { row ->
            row.stickerDurations.firstOrNull()?.addText(sticker.text, null)
            row.invalidate()
        }
        addKeyFrame(viewModel.videoCurrentPosition, sticker.stickerId)
        StickerRunnable(1, this, sticker).run()
    }

    /**
     * A sticker's new time range (ms): its keyframes outside it go, keeping one. Given only [end],
     * the selected sticker's bar ends there.
     */
    fun updateStickerRange(stickerId: String? = stickerView.handlingSticker?.stickerId, range: IntRange? = null, end: Int? = null) {
        val id = stickerId ?: return
        if (range != null) {
            // The keyframes are filtered in place; the bar isn't touched.
            keyFramesOf(id)?.let { KeyFrameFilter(range)(it) }
            return
        }
        val bar = stickerRows[id]?.stickerDurations?.firstOrNull() ?: return
        // With neither a range nor an end, nothing changes.
        bar.range = bar.range.first..(end ?: return)
    }

    /** iv_text: a new text sticker at the playhead, with the text panel open on it. */
    fun addTextSticker() {
        pauseOnInteraction()
        val sticker = TextSticker(getString(R.string.font_input_hint))
        sticker.stickerId = UUID.randomUUID().toString()
        stickerView.addSticker(sticker)
        fontPanel().post { openTextPanel(sticker, null) }
    }

    /** Opens the text panel on a sticker; the panel's own reset of its input doesn't reach the sticker. */
    private fun openTextPanel(sticker: TextSticker, text: String?) {
        // Null during show, so the panel's reset of its input doesn't redraw any sticker.
        editingText = null
        fontPanel().show(text)
        editingText = sticker
    }

    /**
     * The text panel, inflated the first time: the text typed, the font and the colour picked go to
     * the sticker it edits, which is then drawn again. Font and colour wait for some text.
     */
    private fun fontPanel(): BottomFontView {
        findViewById<ViewStub?>(ViewIds.font_view_sub)?.let {
            it.visibility = View.VISIBLE
            findViewById<BottomFontView>(ViewIds.font_view).apply {
                // Changes reach a sticker only while one is being edited.
                val redraw = { change: (TextSticker) -> Unit ->
                    editingText?.let {
                        change(it)
                        stickerView.post(ApplyEffectRunnable(it, this@MainActivity))
                    }
                }
                onClickFont = { name -> redraw { it.setTypeface(Typeface.createFromAsset(assets, "fonts/$name")) } }
                onClickColor = { color -> redraw { it.setTextColor(color) } }
                // Dragging in the colour picker acts as a colour click.
                onColorChangeListener = onClickColor
                onClickHide = {
                    editingText = null
                    clearStickerSelection()
                }
                findViewById<EditText>(ViewIds.et_input).doAfterTextChanged { text ->
                    setEnable(!text.isNullOrEmpty())
                    // Empty input shows the hint on the sticker.
                    redraw { it.text = if (text.isNullOrEmpty()) getString(R.string.font_input_hint) else text.toString() }
                }
            }
        }
        return findViewById(ViewIds.font_view)
    }

    /**
     * The sticker view's reports: a new sticker goes on the timeline; a touched one is selected and
     * drawn above the others; a moved one gets a keyframe at the playhead.
     */
    private inner class StickerOperations : StickerView.OnStickerOperationListener {
        override fun onStickerAdded(sticker: Sticker) {
            stickerView.post(StickerRunnable(0, this@MainActivity, sticker))
        }

        override fun onStickerClicked(sticker: Sticker) {
            pauseOnInteraction()
            selectSticker(sticker.stickerId)
            // The ref is read when the runnable runs.
            StickerToFrontRunnable(this@MainActivity, Ref.ObjectRef<String>().apply { element = sticker.stickerId }).run()
            (sticker as? TextSticker)?.let { openTextPanel(it, it.text) }
        }

        override fun onStickerDragFinished(sticker: Sticker) {
            StickerRefreshRunnable(this@MainActivity, sticker).run()
        }
    }

    /** The timeline's thumbnails, read from the files the extractor writes. */
    class ThumbAdapter(private val dir: File, private val count: Int, private val thumbWidth: Int, private val thumbHeight: Int) :
        RecyclerView.Adapter<ThumbAdapter.Holder>() {
        class Holder(val imageView: ImageView) : RecyclerView.ViewHolder(imageView)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Holder(ImageView(parent.context).apply {
            layoutParams = ViewGroup.LayoutParams(thumbWidth, thumbHeight)
            scaleType = ImageView.ScaleType.CENTER_CROP
        })

        override fun onBindViewHolder(holder: Holder, position: Int) {
            // A frame still being written shows nothing until its refresh comes.
            val file = File(dir, "$position.png")
            // A missing or partly written file gives no image.
            holder.imageView.setImageBitmap(runCatching { BitmapFactory.decodeFile(file.path) }.getOrNull())
        }

        override fun getItemCount() = count
    }

    companion object {
        /** The pose model the native library loads, by its name in the assets. */
        private const val POSE_MODEL = "pose.mnn"

        fun start(ctx: Context, videoPath: String?, draftId: Long?) {
            val intent = Intent(ctx, MainActivity::class.java)
            intent.putExtra("video_path", videoPath)
            // The draft id is put in only when one is given; otherwise the editor reads 0.
            draftId?.let { intent.putExtra("draft_id", it) }
            ctx.startActivity(intent)
        }
    }
}
