/*
 * Tests the path from the home screen to trimming a video under Robolectric. Each test grants one
 * storage permission, starts the home activity and drains the intent it fires at launch, then taps
 * a button. One test picks a device video from the chooser's list. The other records with the
 * camera and checks that the result still reaches trim after home is recreated between the request
 * and its result.
 */
package com.pellarex.vfx.ui.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.provider.MediaStore
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.res.ViewIds
import com.pellarex.vfx.host.AppState
import com.pellarex.vfx.host.Host
import com.pellarex.vfx.host.Media
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

@RunWith(RobolectricTestRunner::class)
class ChooseVideoActivityTest {

    @Before
    fun reset() = AppState.reset()

    private fun home(permission: String): ActivityController<HomeActivity> {
        shadowOf(Host.app).grantPermissions(permission)
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup()
        // Home starts another screen on launch, as HomeActivityTest checks. Consuming that intent
        // here means the next nextStartedIntent read sees only the one a tap causes.
        Host.nextStartedIntent(0)
        return home
    }

    @Test
    fun editListsTheDevicesVideosAndATapOpensTrim() {
        val clip = Media.putVideo("clip.mp4", "UltraFX/MyVideos/clip.mp4")
        val home = home(Manifest.permission.READ_EXTERNAL_STORAGE).get()

        home.findViewById<View>(ViewIds.btn_edit).performClick()
        // The chooser opened by the edit tap is taken from Host.follow. The idle and the explicit
        // layout then let its list load and create its first child.
        val choose = Host.follow(1_000)!!.get()
        Host.idleFor(500)
        val videos = choose.findViewById<RecyclerView>(ViewIds.rv_videos)
        videos.layout(0, 0, 720, 1280)
        assertEquals(1, videos.adapter?.itemCount)
        // The row shows the clip's duration as minutes:seconds, and this clip must read 00:06.
        assertEquals("00:06", videos.getChildAt(0).findViewById<TextView>(ViewIds.tv_video_time).text)

        videos.getChildAt(0).performClick()
        val trim = Host.nextStartedIntent(0)!!
        assertEquals(TrimActivity::class.java.name, trim.component?.className)
        assertEquals(clip.absolutePath, trim.getStringExtra("video_path"))
    }

    @Test
    fun aCameraRecordingGoesToTrimThoughHomeIsRecreatedMeanwhile() {
        val controller = home(Manifest.permission.WRITE_EXTERNAL_STORAGE)

        controller.get().findViewById<View>(ViewIds.btn_camera).performClick()
        val capture = shadowOf(controller.get()).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, capture.intent.action)
        val recorded = Media.putVideo("clip.mp4", "UltraFX/MyVideos/record.mp4")
        // Home is recreated before the result arrives, so the result is handled by a new instance
        // that never made the request.
        val home = controller.recreate().get()
        // The returned Intent is empty, so the recorded path checked below cannot come from the
        // result's data.
        shadowOf(home).receiveResult(capture.intent, Activity.RESULT_OK, Intent())

        val trim = Host.nextStartedIntent(0)!!
        assertEquals(TrimActivity::class.java.name, trim.component?.className)
        assertEquals(recorded.absolutePath, trim.getStringExtra("video_path"))
    }
}
