package com.pellarex.vfx.ui.activity

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.PointF
import android.graphics.RectF
import android.media.MediaMetadataRetriever
import android.media.MediaPlayer
import android.opengl.GLSurfaceView
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.ImageView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import app.media.Analytics
import app.media.MusicPlayer
import app.media.VideoInfo
import app.media.cache.MusicPaths
import app.render.PathPoints
import app.render2.FrameUpdateTask
import app.render2.FrameUpdater
import app.render2.UpdateRunnable
import app.render2.VideoExportTask
import app.res.ViewIds
import app.res.controller.RenderController
import app.res.controller.VideoEncoder
import app.storage.StoragePaths
import app.ui.callbacks.AspectRatioAdjuster
import app.ui.callbacks.CategoryShower
import app.ui.callbacks.DraftRestoreRunnable
import app.ui.callbacks.EditorDelegate
import app.ui.callbacks.EffectIndexComparator
import app.ui.callbacks.EffectRemover
import app.ui.callbacks.EffectScrollSetupRunnable
import app.ui.callbacks.EffectSelectHandler
import app.ui.callbacks.EffectThumbsSetupRunnable
import app.ui.callbacks.FilterBitmapConsumer
import app.ui.callbacks.FrameExtractor
import app.ui.callbacks.ItemClickableEnabler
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
import app.ui.callbacks.StyleFilterSelectedHandler
import app.ui.callbacks.ThumbRefreshConsumer
import app.ui.callbacks.ThumbsAdapterAttacher
import app.ui.callbacks.VideoFrameSource
import app.ui.callbacks.VideoRatioChangeHandler
import app.vfx.render.PointLineKeyFrame
import app.vfx.render.PointLineRenderModel
import app.vfx.render.RenderModel
import com.kaopiz.kprogresshud.KProgressHUD
import com.pellarex.ultrafx.R
import com.pellarex.vfx.common.config.Music
import com.pellarex.vfx.models.DraftModel
import com.pellarex.vfx.models.DraftRepository
import com.pellarex.vfx.models.EffectViewModel
import com.pellarex.vfx.models.MusicModel
import com.pellarex.vfx.models.StickerDurationDraftModel
import com.pellarex.vfx.render.VFXRender
import com.pellarex.vfx.ui.views.BottomCanvasView
import com.pellarex.vfx.ui.views.BottomContainerView
import com.pellarex.vfx.ui.views.BottomEffectView
import com.pellarex.vfx.ui.views.BottomFilterView
import com.pellarex.vfx.ui.views.BottomMusicCategoryView
import com.pellarex.vfx.ui.views.BottomMusicDetailView
import com.pellarex.vfx.ui.views.BottomMusicEditView
import com.pellarex.vfx.ui.views.BottomMusicView
import com.pellarex.vfx.ui.views.FXHorizontalScrollView
import com.pellarex.vfx.ui.views.StickerDuration
import com.pellarex.vfx.ui.views.StickerDurationView
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import unnamed.DraftApplyTask
import unnamed.MainActivityFunction
import java.io.File
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.jvm.internal.Ref

/**
 * The editor: plays the video with its edit, keeps the timeline under the playhead, opens the
 * panels, and saves the edit as a draft when the user leaves.
 */
class MainActivity : RateDialogActivity() {

    val viewModel: EffectViewModel by lazy { ViewModelProvider(this).get(EffectViewModel::class.java) }
    lateinit var videoRender: VFXRender
    internal lateinit var sourceVideoInfo: VideoInfo
    var pendingRenderSticker: PointLineRenderModel? = null
    private val disposables = CompositeDisposable()
    private val thumbsDir by lazy { File(cacheDir, "thumbs").apply { deleteRecursively(); mkdirs() } }
    private var thumbCount = 0

    override fun getLayoutResId() = R.layout.activity_main

    override fun initListeners() {
        val path = intent.getStringExtra("video_path")
        checkVideoFileOrExit(path)
        if (isFinishing || path == null) return
        sourceVideoInfo = Analytics.getVideoInfo(path)
        val size = sourceVideoInfo.size
        viewModel.videoRatio = size.width.toFloat() / size.height
        viewModel.videoRatioString = "${size.width}:${size.height}"
        videoRender = VFXRender(path, size)
        videoRender.attach(findViewById(ViewIds.glsv_video))
        disposables.add(videoRender.frameSubject.positions.subscribe(EditorDelegate(this)))

        findViewById<View>(ViewIds.iv_video_control).setOnClickListener(ControlClickListener(8, this))
        findViewById<View>(ViewIds.iv_back).setOnClickListener(ControlClickListener(6, this))
        findViewById<View>(ViewIds.iv_right).setOnClickListener(ControlClickListener(7, this))
        listOf(ViewIds.tv_sticker, ViewIds.tv_effect, ViewIds.tv_canvas, ViewIds.tv_text, ViewIds.tv_sketch, ViewIds.tv_music)
            .forEachIndexed { kind, id -> findViewById<View>(id).setOnClickListener(ControlClickListener(kind, this)) }
        findViewById<View>(ViewIds.iv_effect).setOnClickListener(EffectClickListener(this))
        setupCanvasView()
        findViewById<View>(ViewIds.iv_sketch).setOnClickListener(ControlClickListener(9, this))
        findViewById<View>(ViewIds.glsv_video).setOnTouchListener { _, event -> onVideoTouch(event) }
        findViewById<View>(ViewIds.iv_music).setOnClickListener { openMusicView() }
    }

    override fun initViews() {
        if (isFinishing) return
        setupTimeline()
        setupScrollListeners()
        val draftId = intent.getLongExtra("draft_id", 0)
        DraftRepository.clear()
        DraftRepository.lastDraft = null
        if (draftId != 0L) DraftRepository.getDraft(draftId)?.let { restoreDraft(it) }
    }

    /** One thumbnail a second along the timeline, extracted in the background. */
    private fun setupTimeline() {
        val durationSec = sourceVideoInfo.duration / 1000
        thumbCount = durationSec.coerceAtLeast(1)
        val thumbs = findViewById<RecyclerView>(ViewIds.rv_thumbs)
        val thumbWidth = resources.displayMetrics.density * 48
        val thumbHeight = resources.displayMetrics.density * 64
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
        val frameWidth = (frameHeight * size.width / size.height.coerceAtLeast(1)).coerceAtLeast(1)
        disposables.add(Observable.create(FrameExtractor(thumbCount - 1, retriever, 1, thumbsDir.path, frameWidth, frameHeight))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(ThumbRefreshConsumer(this), QuietErrorConsumer, ThumbsAdapterAttacher(this)))
    }

    private fun restoreDraft(draft: DraftModel) {
        videoRender.filterChain.effects.addAll(draft.effectRendermodel)
        videoRender.filterChain.models.addAll(draft.pointLineRenderModel)
        MusicPlayer.segments.clear()
        MusicPlayer.segments.addAll(draft.musicModelList)
        setupMusicView()
        val root = findViewById<View>(ViewIds.csl_video_container)
        root.post(DraftRestoreRunnable(this, draft))
        root.post(DraftApplyTask(0, this, draft))
        root.post(DraftApplyTask(1, this, draft))
    }

    fun getCachedView(id: Int): View? = findViewById(id)

    /** Inflates the music timeline the first time it is needed. */
    fun setupMusicView() {
        findViewById<ViewStub?>(ViewIds.music_view_sub)?.visibility = View.VISIBLE
        findViewById<BottomMusicView>(ViewIds.music_view).apply {
            duration = sourceVideoInfo.duration
            onClickMusic = { openMusicCategoryView() }
            onClickEdit = { openMusicEditView(it) }
            onClickHide = ViewAction(1, this@MainActivity)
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
            StickerDurationDraftModel(it.stickerId, it.range, it.duration, ArrayList(it.keyframes), it.iconPath, it.text)
        } ?: ArrayList()

    /** Scrolls a timeline so that its centre line stands at the time (ms). */
    fun scrollToTime(view: FXHorizontalScrollView?, time: Int) {
        view ?: return
        val slideWidth = (view.getChildAt(0)?.width ?: 0) - view.width
        val duration = sourceVideoInfo.duration.coerceAtLeast(1)
        view.scrollTo((time.toFloat() / duration * slideWidth).toInt(), 0)
    }

    /** Shows the frame under a timeline's centre line. */
    fun syncVideoToScroll(view: FXHorizontalScrollView) {
        val slideWidth = (view.getChildAt(0)?.width ?: 0) - view.width
        if (slideWidth <= 0) return
        val position = (view.scrollX.toFloat() / slideWidth * sourceVideoInfo.duration).toInt()
            .coerceIn(0, sourceVideoInfo.duration)
        viewModel.videoCurrentPosition = position
        videoRender.filterChain.musicItem?.player?.seekTo(position)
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
        if (findViewById<ImageView>(ViewIds.iv_video_control).isSelected) pausePlayback()
    }

    fun pausePlayback() {
        findViewById<ImageView>(ViewIds.iv_video_control).isSelected = false
        videoRender.filterChain.musicItem?.player?.pause()
        MusicPlayer.releaseAll()
        findViewById<View>(ViewIds.nsv_container).post(ScrollListenerReset(this))
    }

    fun clearStickerSelection() {
    }

    fun updateStickerPositions(position: Int) {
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
        disposables.add(Observable.create(VideoFrameSource<Bitmap>(this))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(FilterBitmapConsumer<Bitmap>(this), QuietErrorConsumer))
    }

    fun applyVideoRatio(ratio: String) {
        viewModel.videoRatioString = ratio
        val (width, height) = ratio.split(":").map { it.toFloat() }
        viewModel.videoRatio = width / height
        val container = findViewById<View>(ViewIds.csl_video_container)
        val video = findViewById<View>(ViewIds.glsv_video)
        val xScale = Ref.FloatRef().apply { element = 1f }
        val yScale = Ref.FloatRef().apply { element = 1f }
        var oldWidth = 0
        var oldHeight = 0
        container.post {
            oldWidth = video.width
            oldHeight = video.height
        }
        container.post(AspectRatioAdjuster(this, height / width, ratio))
        // Posted from behind the relayout the adjuster asks for, so the video has its new size:
        // the keyframes keep their place on the resized canvas.
        container.post {
            video.post {
                if (oldWidth > 0 && oldHeight > 0) {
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
        val dialog = KProgressHUD(this).setStyle(KProgressHUD.Style.ANNULAR_DETERMINATE).setCancellable(false)
            .setMaxProgress(100).show()
        val time = System.currentTimeMillis()
        val outputFile = File(StoragePaths.getExternalCachePath("export_$time.mp4"))
        val controller = RenderController()
        controller.encoder = VideoEncoder(videoRender.sourcePath, File(StoragePaths.getExternalCachePath("render_$time.mp4")))
        controller.exportListener = VideoExportTask(videoRender, outputFile, controller, controller.encoder!!.outputFile)
        val duration = sourceVideoInfo.duration.coerceAtLeast(1)
        val progress = videoRender.frameSubject.positions.map { (it * 100 / duration).coerceIn(0, 100) }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(ProgressConsumer(dialog))
        disposables.add(progress)
        val render = videoRender.frameSubject.results.take(1).doOnSubscribe {
            controller.handler?.post(FrameUpdateTask(videoRender, controller))
            controller.handler?.post { controller.stickerRenderer?.videoSource?.player?.startPlay() }
            controller.handler?.post(UpdateRunnable(FrameUpdater(videoRender, controller)))
        }
        disposables.add(Observable.create(CheckEmitter.instance).concatWith(render)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ done ->
                progress.dispose()
                controller.release()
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
        super.onBackPressed()
    }

    override fun onPause() {
        super.onPause()
        if (::videoRender.isInitialized) pausePlayback()
    }

    override fun onDestroy() {
        super.onDestroy()
        disposables.dispose()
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
            101 -> endSketchEdit(resultCode == RESULT_OK)
        }
    }

    /** The strokes drawn in SketchActivity become a sketch shown from the current time to the end. */
    private fun addSketch() {
        val time = viewModel.videoCurrentPosition
        val points = PathPoints.clonePaths(PathPoints.paths)
        videoRender.filterChain.models.add(PointLineRenderModel(UUID.randomUUID().toString(), FloatArray(0),
            arrayListOf(PointLineKeyFrame(time, centerOf(points), points)), 0, 1f, time.toFloat()..sourceVideoInfo.duration.toFloat(),
            BitmapFactory.decodeFile(StoragePaths.getCachePath("frame.png")), PathPoints.defaultStyle.copy()))
        videoRender.glView?.requestRender()
    }

    /** A tap on a sketch shown at the current time opens its key points for editing at this time. */
    private fun onVideoTouch(event: MotionEvent): Boolean {
        if (event.action != MotionEvent.ACTION_UP) return true
        pauseOnInteraction()
        val time = viewModel.videoCurrentPosition.toFloat()
        val sketch = videoRender.filterChain.models.filterIsInstance<PointLineRenderModel>().lastOrNull {
            val size = it.colorSize.pointSize
            time in it.range && RectF(it.bounds).apply { inset(-size, -size) }.contains(event.x, event.y)
        } ?: return true
        PathPoints.paths = PathPoints.clonePaths(sketch.pointLists)
        pendingRenderSticker = sketch
        // Out of the chain while its points are edited, so the captured frame doesn't show it.
        videoRender.filterChain.models.remove(sketch)
        disposables.add(videoRender.captureFrame().observeOn(AndroidSchedulers.mainThread())
            .subscribe(SketchResultConsumer(this), Consumer<Throwable> { endSketchEdit(false) }))
        return true
    }

    /** The edited key points become the sketch's keyframe at the current time; the sketch goes back in the chain. */
    private fun endSketchEdit(confirmed: Boolean) {
        val sketch = pendingRenderSticker ?: return
        pendingRenderSticker = null
        if (confirmed) {
            val time = viewModel.videoCurrentPosition
            val points = PathPoints.clonePaths(PathPoints.paths)
            sketch.keyFrames.removeAll { it.frameTime == time }
            sketch.keyFrames.add(PointLineKeyFrame(time, centerOf(points), points))
            sketch.keyFrames.sortWith(EffectIndexComparator())
        }
        videoRender.filterChain.models.add(sketch)
        videoRender.glView?.requestRender()
    }

    /** The middle of the points' bounding box. */
    private fun centerOf(paths: ArrayList<ArrayList<PointF>>): PointF {
        val points = paths.flatten()
        if (points.isEmpty()) return PointF()
        return PointF((points.minOf { it.x } + points.maxOf { it.x }) / 2, (points.minOf { it.y } + points.maxOf { it.y }) / 2)
    }

    /** iv_music: pauses and shows the music timeline at the playhead. */
    fun openMusicView() {
        pauseOnInteraction()
        if (findViewById<ViewStub?>(ViewIds.music_view_sub) != null) setupMusicView()
        findViewById<BottomMusicView>(ViewIds.music_view).apply {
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
    fun addMusicDuration2(music: Music) {
        val path = MusicPaths.getPath(music)
        val length = runCatching { MediaPlayer().run { setDataSource(path); prepare(); duration.also { release() } } }.getOrDefault(0)
        val start = viewModel.videoCurrentPosition
        val next = MusicPlayer.segments.map { it.range.first / 1000 }.filter { it > start }.minOrNull() ?: Int.MAX_VALUE
        val end = minOf(start + length, sourceVideoInfo.duration, next - 1)
        if (end <= start) return
        val id = UUID.randomUUID().toString()
        val bar = StickerDuration(start..end, sourceVideoInfo.duration, id).apply {
            maxLength = length
            drawIndicator = false
            text = music.name
            rangeChangeListener = MusicTimestampUpdater
        }
        if (!findViewById<BottomMusicView>(ViewIds.music_view).addMusicDuration(bar)) return
        MusicPlayer.segments.add(MusicModel(id, path, start * 1000..end * 1000, 0..(end - start) * 1000, 100, length))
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
            holder.imageView.setImageBitmap(runCatching { BitmapFactory.decodeFile(file.path) }.getOrNull())
        }

        override fun getItemCount() = count
    }

    companion object {
        fun start(ctx: Context, videoPath: String?, draftId: Long?) {
            val intent = Intent(ctx, MainActivity::class.java)
            intent.putExtra("video_path", videoPath)
            draftId?.let { intent.putExtra("draft_id", it) }
            ctx.startActivity(intent)
        }

        /** Opens the editor on a trimmed video. */
        fun updateStickerRange(ctx: Context, videoPath: String?, draftId: Long?) = start(ctx, videoPath, draftId)

        @JvmStatic
        fun getViewModel(activity: MainActivity) = activity.viewModel

        @JvmStatic
        fun getVideoRender(activity: MainActivity) = activity.videoRender

        @JvmStatic
        fun applyVideoRatio(activity: MainActivity, ratio: String) = activity.applyVideoRatio(ratio)

        @JvmStatic
        fun scrollToTime(activity: MainActivity, view: FXHorizontalScrollView?, time: Int) = activity.scrollToTime(view, time)

        @JvmStatic
        fun pauseOnInteraction(activity: MainActivity) = activity.pauseOnInteraction()

        @JvmStatic
        fun setupEffectView(activity: MainActivity) = activity.setupEffectView()

        @JvmStatic
        fun setupFilterView(activity: MainActivity) = activity.setupFilterView()
    }
}
