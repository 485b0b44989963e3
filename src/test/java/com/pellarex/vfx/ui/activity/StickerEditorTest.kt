/*
 * Robolectric tests of the editor's sticker effects. They cover the panel's category tabs,
 * downloading and unpacking an effect, anchoring a sticker to a body part found by pose detection,
 * unlocking a locked effect with a rewarded ad, and trimming a sticker's time range on its
 * timeline bar. Before each test, app state is reset, a clip is written, and both the effect
 * folder and the set of effects in progress are emptied, so every effect starts out not
 * downloaded. openStickers and dragEnd drive the panel and bars by touch. Other tests call
 * PartMatrix, PairMatrix and EffectDecryptor directly with hand-built inputs. All times are in
 * milliseconds.
 */
package com.pellarex.vfx.ui.activity

import ads.video.VideoAdManager
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.util.Size
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.media.cache.EffectDecryptor
import app.media.cache.EffectPaths
import app.render.filter.StickerFilter
import app.effects.ui.EffectAdapter
import app.res.ViewIds
import app.unlock.UnlockEffectDialog
import app.vfx.render.BitmapRenderModel
import body.model.BodyModel
import body.model.BodyModel.BodyPart
import body.model.PairMatrix
import body.model.PartMatrix
import com.google.android.material.tabs.TabLayout
import com.pellarex.ultrafx.R
import com.pellarex.vfx.host.AppState
import com.pellarex.vfx.host.Host
import com.pellarex.vfx.host.ListedAd
import com.pellarex.vfx.host.Media
import com.pellarex.vfx.models.VideoEffect
import com.pellarex.vfx.ui.views.BottomStickerView
import com.pellarex.vfx.ui.views.StickerDurationView
import com.xiaopo.flying.sticker.StickerView
import org.cryptonode.jncryptor.AES256JNCryptor
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlin.math.abs

@RunWith(RobolectricTestRunner::class)
class StickerEditorTest {

    private lateinit var clip: String

    @Before
    fun reset() {
        AppState.reset()
        clip = Media.putClip()
        File(EffectPaths.effectDir).deleteRecursively()
        // Without these, an effect downloaded or in progress in an earlier test would show no
        // download icon here.
        EffectPaths.activeEffects.clear()
    }

    /** The sticker panel as the user opens it, with a category's page laid out (the first by default). */
    private fun openStickers(editor: MainActivity, category: Int = 0): Pair<BottomStickerView, RecyclerView> {
        editor.findViewById<View>(ViewIds.tv_sticker).performClick()
        Host.idleFor(300)
        val panel = editor.findViewById<BottomStickerView>(ViewIds.sticker_effect_view)
        val pager = panel.findViewById<ViewPager>(ViewIds.vp_effect)
        panel.findViewById<TabLayout>(ViewIds.effect_tab).getTabAt(category)!!.select()
        // Each page of the pager is a RecyclerView, found at the category's index. It is measured
        // at 720×400 and laid out, so its view holders exist.
        val page = pager.getChildAt(category) as RecyclerView
        page.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY))
        page.layout(0, 0, 720, 400)
        return panel to page
    }

    /** Drags the end handle of the row's selected bar to the time (ms). */
    private fun dragEnd(row: StickerDurationView, toMs: Int) {
        // The row is drawn once onto an offscreen bitmap, at least 1 px high, before it is
        // touched.
        row.draw(Canvas(Bitmap.createBitmap(row.width, row.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)))
        val bar = row.currentHandlingSticker!!
        val handle = row.resources.getDimensionPixelSize(R.dimen.indicator_width)
        // The touch lands past the bar's last millisecond, scaled from ms to px by bar.width /
        // bar.duration, plus 1.5 handle widths. That puts it on the end handle.
        Host.touch(row, MotionEvent.ACTION_DOWN, bar.range.last.toFloat() * bar.width / bar.duration + handle * 1.5f)
        // Converts the target time to x as toMs / totalLength * width. If the row is 720 px wide
        // for 6_000 ms, then 4_000 ms is x = 480.
        Host.touch(row, MotionEvent.ACTION_MOVE, toMs.toFloat() / row.totalLength * row.width)
        Host.touch(row, MotionEvent.ACTION_UP, toMs.toFloat() / row.totalLength * row.width)
    }

    @Test
    fun anEffectIsDownloadedThenAnchoredToTheBodyFromThePlayheadAndItsBarSetsItsRange() {
        Host.withServer {
            val editor = Host.openEditorWithConfig(clip)
            val (panel, page) = openStickers(editor)
            assertTrue(panel.isShow)
            val tabs = panel.findViewById<TabLayout>(ViewIds.effect_tab)
            // The server config gives two categories, "Hot" and "Magic", and two effects on the
            // first page.
            assertEquals(listOf("Hot", "Magic"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
            assertEquals(2, page.adapter!!.itemCount)

            editor.viewModel.videoCurrentPosition = 2_000
            val item = page.findViewHolderForAdapterPosition(0)!!.itemView
            assertEquals(View.VISIBLE, item.findViewById<View>(ViewIds.iv_download).visibility)
            item.performClick()
            // The click starts the download, and the item shows a progress ring.
            assertEquals(View.VISIBLE, item.findViewById<View>(ViewIds.progress_view).visibility)
            val models = editor.videoRender.filterChain.models
            // Waits up to 10 s for the downloaded effect to reach the render chain as a
            // StickerFilter.
            assertTrue(Host.idleUntil(10_000) { models.any { it is StickerFilter } })
            assertTrue(File(EffectPaths.getPreviewImagePath("fire")).isFile)
            assertEquals(View.GONE, item.findViewById<View>(ViewIds.progress_view).visibility)
            assertEquals(View.GONE, item.findViewById<View>(ViewIds.iv_download).visibility)

            // The fire effect names the right hand: the sticker's centre is where the pose puts the right wrist.
            val filter = models.filterIsInstance<StickerFilter>().single()
            assertEquals("fire", filter.stickerName)
            // The filter starts at the 2_000 ms playhead and runs to the end of the video.
            assertEquals(2_000f..editor.sourceVideoInfo.duration.toFloat(), filter.range)
            val stickers = editor.findViewById<StickerView>(ViewIds.sticker_view)
            // Runs pose detection on the current frame. The result is flat [x, y, score] triples
            // in 0..1, so point 7's x is at index 21 and its y at 22.
            val pose = body.model.PoseHolder.pose.detectBitmap(editor.videoRender.captureFrame().blockingFirst(), 0.03f, 0.01f, 0.45f, 0.3f)
            val frame = filter.keyFrames.single()
            assertEquals(2_000, frame.frameTime)
            // Point 7 scaled to the sticker view's size gives the keyframe's centre, to within 1
            // px.
            assertEquals(pose[7 * 3] * stickers.width, frame.centerPoint.x, 1f)
            assertEquals(pose[7 * 3 + 1] * stickers.height, frame.centerPoint.y, 1f)
            // The filter's position is the on-screen sticker's mapped corner points.
            assertArrayEquals(stickers.stickers.single().mappedBoundPoints, filter.position, 0.01f)

            Host.idleFor(100)
            val timeline = panel.findViewById<ViewGroup>(ViewIds.cl_container)
            val row = timeline.getChildAt(0) as StickerDurationView
            // The timeline row's bar is tied to the filter by its uniqueId and starts at 2_000 ms.
            assertEquals(filter.uniqueId, row.stickerDurations.single().stickerId)
            assertEquals(2_000, row.stickerDurations.single().range.first)

            dragEnd(row, 4_000)
            val range = row.stickerDurations.single().range
            // Touch positions round to pixels, so the new end only has to land within 100 ms of
            // 4_000.
            assertTrue("$range", abs(range.last - 4_000) < 100)
            // Dragging the bar's end changes the filter's range to match.
            assertEquals(2_000f..range.last.toFloat(), filter.range)
        }
    }

    @Test
    fun aDownloadFromAStoppedServerFailsAndTheEffectStaysDownloadable() {
        // The server is stopped once the editor has loaded the config, so the effect's download
        // fails.
        val editor = Host.withServer { Host.openEditorWithConfig(clip) }
        val (_, page) = openStickers(editor)
        val item = page.findViewHolderForAdapterPosition(1)!!.itemView
        item.performClick()
        assertTrue(Host.idleUntil(10_000) { item.findViewById<View>(ViewIds.progress_view).visibility == View.GONE })
        assertEquals(editor.getString(R.string.download_failed), ShadowToast.getTextOfLatestToast())
        assertEquals(View.VISIBLE, item.findViewById<View>(ViewIds.iv_download).visibility)
        // After the failure there is no entry in progress, no preview image, and no filter.
        assertFalse("spark" in EffectPaths.activeEffects)
        assertFalse(File(EffectPaths.getPreviewImagePath("spark")).exists())
        assertTrue(editor.videoRender.filterChain.models.isEmpty())

        // A view that showed a download, bound again to an effect not downloading, shows no ring.
        val adapter = page.adapter as EffectAdapter
        val holder = page.findViewHolderForAdapterPosition(1) as EffectAdapter.EffectViewHolder
        // Marks the effect at position 1 as in progress and binds it, so the holder shows its
        // ring.
        EffectPaths.activeEffects.add(adapter.source[1].effectName)
        adapter.bindViewHolder(holder, 1)
        assertEquals(View.VISIBLE, holder.itemView.findViewById<View>(ViewIds.progress_view).visibility)
        // Rebinding the same holder to position 0, which isn't in progress, must hide the ring
        // again.
        adapter.bindViewHolder(holder, 0)
        assertEquals(View.GONE, holder.itemView.findViewById<View>(ViewIds.progress_view).visibility)
    }

    /** The ad network with an ad to show; what the ad reports reaches the app through VideoAdManager's listener. */
    private val adToShow = ListedAd()

    @Test
    fun aLockedEffectOpensTheUnlockDialogWhoseRewardedAdUnlocksIt() {
        // Starts the server directly instead of using withServer. The finally block stops it and
        // clears the ads added here.
        val server = Host.startServer()
        try {
            val editor = Host.openEditorWithConfig(clip)
            // Category 1's page, where the item at position 1 is the locked halo effect.
            val (_, page) = openStickers(editor, 1)
            val halo = { page.findViewHolderForAdapterPosition(1)!!.itemView }
            fun unlockDialog(): View {
                halo().performClick()
                Host.idleFor(100)
                // The unlock dialog is found by its "unlock_effect" tag, and its views are
                // searched from the dialog window's decor view.
                return (editor.supportFragmentManager.findFragmentByTag("unlock_effect") as UnlockEffectDialog).dialog!!.window!!.decorView
            }

            // No ad loads here: the effect stays locked, and "unlock all" offers VIP.
            VideoAdManager.secondaryAds.clear()
            unlockDialog().findViewById<View>(ViewIds.btn_ad_free).performClick()
            Host.idleFor(100)
            assertFalse(VideoEffect.isUnlocked("halo"))
            unlockDialog().findViewById<View>(ViewIds.tv_unlock_all).performClick()
            // Passing 0 means the VIP screen must already have been started when this is checked.
            val vip = Host.nextStartedIntent(0)!!
            assertEquals(GetVipActivity::class.java.name, vip.component?.className)
            assertEquals("unlockEffectByAd", vip.getStringExtra("from_where"))
            assertTrue(editor.videoRender.filterChain.models.isEmpty())

            VideoAdManager.secondaryAds.add(adToShow)
            unlockDialog().findViewById<View>(ViewIds.btn_ad_free).performClick()
            // These calls stand in for the ad's start, reward and close callbacks, reaching the
            // app through VideoAdManager's forwarder.
            VideoAdManager.forwarder.onAdStarted("AdmobVideo")
            VideoAdManager.forwarder.onReward("AdmobVideo")
            VideoAdManager.forwarder.onAdClosed("")
            // The reward alone unlocks halo.
            assertTrue(VideoEffect.isUnlocked("halo"))

            Host.idleFor(100)
            // Lays out the page again so position 1 has a holder after the dialog.
            page.layout(0, 0, 720, 400)
            halo().performClick()
            val models = editor.videoRender.filterChain.models
            assertTrue(Host.idleUntil(10_000) { models.any { it is StickerFilter } })
            assertEquals("halo", models.filterIsInstance<StickerFilter>().single().stickerName)
        } finally {
            VideoAdManager.secondaryAds.clear()
            server.stop(0)
        }
    }

    @Test
    fun aPackageIsDecryptedWithTheAppsPasswordAndUnpackedIntoTheEffectsFolder() {
        // An effect named glow. Its preview image name, glow.png, is the zip entry that should
        // become the preview file.
        val effect = VideoEffect(arrayListOf("Hot"), "glow", 1, "glow.png", "", "", "", "nose", 0, 100, false)
        val zip = ByteArrayOutputStream().also { bytes ->
            ZipOutputStream(bytes).use {
                it.putNextEntry(ZipEntry("glow.png")); it.write(byteArrayOf(1, 2, 3)); it.closeEntry()
                it.putNextEntry(ZipEntry("frames/")); it.closeEntry()
                // Three entries: a 3-byte glow.png, a frames/ directory entry, and a 1-byte
                // frames/0.png.
                it.putNextEntry(ZipEntry("frames/0.png")); it.write(byteArrayOf(4)); it.closeEntry()
            }
        }.toByteArray()
        val encrypted = File("${EffectPaths.effectDir}/glow/glow.zip").apply { parentFile!!.mkdirs() }
        // The package goes to effectDir/glow/glow.zip, encrypted with a password the decryptor
        // accepts, as the checks below confirm.
        encrypted.writeBytes(AES256JNCryptor().encryptData(zip, "YOUR_EFFECT_PASSWORD".toCharArray()))
        EffectDecryptor(encrypted, effect).apply("")
        assertArrayEquals(byteArrayOf(1, 2, 3), File(EffectPaths.getPreviewImagePath("glow")).readBytes())
        // Paths inside the zip are kept under the effect's folder.
        assertArrayEquals(byteArrayOf(4), File("${EffectPaths.effectDir}/glow/frames/0.png").readBytes())

        // Another password's package is refused, and nothing is unpacked from it.
        File(EffectPaths.effectDir).deleteRecursively()
        encrypted.apply { parentFile!!.mkdirs() }.writeBytes(AES256JNCryptor().encryptData(zip, "another".toCharArray()))
        // Decrypting a package made with a different password throws.
        assertTrue(runCatching { EffectDecryptor(encrypted, effect).apply("") }.isFailure)
        assertFalse(File(EffectPaths.getPreviewImagePath("glow")).exists())
    }

    @Test
    fun anEffectIsCentredOnOnePartOrBetweenTwoScaledToTheirSpanAndDroppedOffScreen() {
        val effect = VideoEffect(arrayListOf(), "fire", 1, "", "", "", "", "leftHandRightHand", 0, 100, false)
        // 15 points [x, y, score]: the right hand (7) at (0.25, 0.5), the left hand (6) at (0.75, 0.5).
        val points = FloatArray(45).also {
            // Frame coordinates in 0..1: right hand at (0.25, 0.5), left hand at (0.75, 0.5).
            it[7 * 3] = 0.25f; it[7 * 3 + 1] = 0.5f; it[6 * 3] = 0.75f; it[6 * 3 + 1] = 0.5f
            // Point 0 gets x = 2, outside the 0..1 range.
            it[0] = 2f; it[1] = 0.1f
        }
        // An 800×600 frame and a 256×128 sticker.
        val body = BodyModel(points, 800, 600, Size(256, 128))

        val atHand = PartMatrix(body)(BodyPart.RightHand)
        // The right hand is at (200, 300) px. Translating by (72, 236) puts the sticker's centre
        // (128, 64) on it.
        assertArrayEquals(floatArrayOf(200f - 128f, 300f - 64f), translation(atHand), 0.01f)
        assertTrue(PartMatrix(body)(BodyPart.Head).isIdentity)
        // No usable position for Head or Neck, so both come back as the identity matrix.
        assertTrue(PartMatrix(body)(BodyPart.Neck).isIdentity)

        // Between the hands: centred on their midpoint, scaled by their span of 400 px over the
        // effect's 100 valid pixels, times 512 / the sticker width; level, so no rotation.
        val between = PairMatrix(body, effect).buildPairMatrix(BodyPart.LeftHand, BodyPart.RightHand, true)
        val centre = floatArrayOf(128f, 64f).also { between.mapPoints(it) }
        assertArrayEquals(floatArrayOf(400f, 300f), centre, 0.01f)
        val values = FloatArray(9).also { between.getValues(it) }
        // Scale = 400 / 100 * 512 / 256 = 4 * 2 = 8.
        assertEquals(400f / 100f * 512f / 256f, values[Matrix.MSCALE_X], 0.001f)
        assertEquals(0f, values[Matrix.MSKEW_Y], 0.001f)
        // A pair that includes a part with no usable position also gives the identity matrix.
        assertTrue(PairMatrix(body, effect).buildPairMatrix(BodyPart.LeftHand, BodyPart.Neck, true).isIdentity)
    }

    /**
     * Reads the translation (x, y) out of a matrix's nine values.
     */
    private fun translation(matrix: Matrix) = FloatArray(9).also { matrix.getValues(it) }.let { floatArrayOf(it[Matrix.MTRANS_X], it[Matrix.MTRANS_Y]) }

    @Test
    fun aBarsEndIsKeptAMinimumAfterItsStartAndItsModelKeepsOnlyTheKeyframesInside() {
        // Opens the editor with no server config, so there is no effects panel data for this test.
        val editor = Host.openEditor(Intent().putExtra("video_path", clip))
        editor.viewModel.videoCurrentPosition = 1_000
        editor.findViewById<View>(ViewIds.tv_text).performClick()
        // The text tool adds a single sticker to the sticker view at the 1_000 ms playhead.
        Host.idleFor(300)
        val stickers = editor.findViewById<StickerView>(ViewIds.sticker_view)
        val sticker = stickers.stickers.single()
        // Looked up fresh each time, so every check sees the model as it is now.
        val model = { editor.videoRender.findModel(sticker.stickerId) as BitmapRenderModel }

        // A drag of the sticker at 3 s is its second keyframe (the time as the playback tick sets it).
        editor.viewModel.videoCurrentPosition = 3_000
        // The sticker view's time is set along with the playhead, so the drag is recorded at 3_000
        // ms.
        stickers.currentTime = 3_000
        val centre = sticker.mappedCenterPoint
        Host.touch(stickers, MotionEvent.ACTION_DOWN, centre.x, centre.y)
        Host.touch(stickers, MotionEvent.ACTION_MOVE, centre.x + 40, centre.y)
        Host.touch(stickers, MotionEvent.ACTION_UP, centre.x + 40, centre.y)
        assertEquals(listOf(1_000, 3_000), model().keyFrames.map { it.frameTime })
        // The second keyframe's centre is the one moved 40 px to the right.
        assertEquals(centre.x + 40, model().keyFrames[1].centerPoint.x, 0.5f)

        editor.findViewById<View>(ViewIds.tv_sticker).performClick()
        Host.idleFor(300)
        val panel = editor.findViewById<BottomStickerView>(ViewIds.sticker_effect_view)
        val row = panel.findViewById<ViewGroup>(ViewIds.cl_container).getChildAt(0) as StickerDurationView
        dragEnd(row, 500)
        // Dragging the end to 500 ms, before the start, leaves the bar at 1_000..1_300. Its end
        // stays 300 ms after its start.
        assertEquals(1_000..1_300, row.stickerDurations.single().range)
        assertEquals(1_000f..1_300f, model().range)
        // The keyframe at 3_000 ms now falls outside the range and is dropped; only the one at
        // 1_000 ms is kept.
        assertEquals(listOf(1_000), model().keyFrames.map { it.frameTime })
    }
}
