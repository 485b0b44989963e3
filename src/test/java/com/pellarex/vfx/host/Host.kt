package com.pellarex.vfx.host

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.res.ViewIds
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import com.pellarex.ultrafx.R
import com.sun.net.httpserver.HttpServer
import standin.StandInServer
import java.io.File
import java.net.URI
import java.time.Duration

/**
 * The host's part under Robolectric: runs the main looper while the app's background work goes on,
 * follows the activities the app starts, and reads what a screen shows.
 */
object Host {

    val app: android.app.Application get() = RuntimeEnvironment.getApplication()

    /** The stand-in server's data, from the checkout root or the app module's directory. */
    val standInData: File
        get() = listOf(File("stubs/standin/data"), File("../../stubs/standin/data")).first { it.isDirectory }

    /** The app's backend address, its setting api_base_url: where the stand-in server runs. */
    val apiBase: URI get() = URI(app.getString(R.string.api_base_url))

    /** Starts the stand-in server on the port of the app's backend address. */
    fun startServer(): HttpServer = StandInServer.start(apiBase.port, standInData)

    /** Runs block with the stand-in server up, and stops it after. */
    fun <T> withServer(block: () -> T): T {
        // stop(0) runs even when block throws, and returns without waiting for open exchanges.
        val server = startServer()
        try {
            return block()
        } finally {
            server.stop(0)
        }
    }

    /** Runs the main looper for about ms milliseconds of real time, letting other threads post to it. */
    fun idleFor(ms: Long) {
        // Real time, not looper time, so the app's background threads get time to finish and post
        // back. The loop runs at least once, even for 0, and the final idle runs work posted
        // during the last sleep.
        val end = System.currentTimeMillis() + ms
        do {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        } while (System.currentTimeMillis() < end)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Runs the main looper until done holds, for up to timeoutMs; whether it holds. */
    fun idleUntil(timeoutMs: Long, done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + timeoutMs
        // done is checked once more after the deadline, so a condition that turns true in the last
        // slice still counts.
        while (!done() && System.currentTimeMillis() < end) idleFor(50)
        return done()
    }

    /** Waits up to timeoutMs for the app to start an activity; returns its intent. */
    fun nextStartedIntent(timeoutMs: Long): Intent? {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            // Robolectric hands out each started intent once, so a second call won't return the
            // same one.
            shadowOf(app).nextStartedActivity?.let { return it }
            Thread.sleep(20)
        }
        // With timeoutMs 0 the loop is skipped, and this is the only look, made without idling the
        // looper.
        return shadowOf(app).nextStartedActivity
    }

    /** Creates, starts and resumes the activity an intent names, as the system would. */
    @Suppress("UNCHECKED_CAST")
    fun launch(intent: Intent): ActivityController<Activity> {
        // An intent without a component throws here.
        val cls = Class.forName(intent.component!!.className) as Class<Activity>
        return Robolectric.buildActivity(cls, intent).setup()
    }

    /** Follows the app's next startActivity, if one comes within timeoutMs. */
    fun follow(timeoutMs: Long): ActivityController<Activity>? = nextStartedIntent(timeoutMs)?.let { launch(it) }

    /** The texts a view tree shows, in layout order. */
    fun visibleTexts(view: View): List<String> {
        // A hidden group hides its whole subtree. INVISIBLE and GONE both count as hidden.
        if (view.visibility != View.VISIBLE) return emptyList()
        val texts = ArrayList<String>()
        if (view is TextView && view.text.isNotEmpty()) texts.add(view.text.toString())
        if (view is ViewGroup) for (i in 0 until view.childCount) texts.addAll(visibleTexts(view.getChildAt(i)))
        return texts
    }

    /**
     * Opens the editor as an intent asks; the host's part gives its GL view a surface of the view's
     * laid-out size, which follows the view when it is resized, as GLSurfaceView does on a device.
     */
    fun openEditor(intent: Intent): com.pellarex.vfx.ui.activity.MainActivity {
        val editor = Robolectric.buildActivity(com.pellarex.vfx.ui.activity.MainActivity::class.java, intent).setup().get()
        val video = editor.findViewById<View>(ViewIds.glsv_video)
        // There is no GL thread, so the renderer's surface callbacks are called directly, at the
        // view's size after setup's layout.
        editor.videoRender.onSurfaceCreated(null, null)
        editor.videoRender.onSurfaceChanged(null, video.width, video.height)
        // Only a size change is passed on. A move that keeps the size is ignored.
        video.addOnLayoutChangeListener { _, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
            if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
                editor.videoRender.onSurfaceChanged(null, right - left, bottom - top)
            }
        }
        idleFor(300)
        return editor
    }

    /** The config from the stand-in server, as the splash screen loads it, then the editor on a video. */
    fun openEditorWithConfig(video: String): com.pellarex.vfx.ui.activity.MainActivity {
        // Waits up to 15 s for the splash screen to move on. The activity it starts is never
        // launched; only the editor is opened.
        Robolectric.buildActivity(com.pellarex.vfx.ui.activity.SplashActivity::class.java).setup()
        nextStartedIntent(15_000)
        return openEditor(Intent().putExtra("video_path", video))
    }

    /** Lets time pass while the editor's GL view draws a frame every 100 ms. */
    fun play(editor: com.pellarex.vfx.ui.activity.MainActivity, ms: Long) {
        // Only whole 100 ms steps: 250 ms plays two frames. Looper time advances first, so delayed
        // work is due before each frame; the idle afterwards runs what the frame posted.
        repeat((ms / 100).toInt()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            editor.videoRender.onDrawFrame(null)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    /** A touch event on a view, at (x, y), half its height by default. */
    fun touch(view: View, action: Int, x: Float, y: Float = view.height / 2f) {
        // Down time and event time are the same moment. Each call gets a new time.
        val now = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0))
    }

    /** A fresh app, and the editor opened on the test clip. */
    fun openEditorOnClip(): com.pellarex.vfx.ui.activity.MainActivity {
        // Reset first, so earlier tests' preferences, drafts and config don't reach the editor.
        AppState.reset()
        return openEditor(Intent().putExtra("video_path", Media.putClip()))
    }

    /**
     * Class name, then the visible texts. AppLauncher prints each screen in this form.
     */
    fun describe(activity: Activity): String =
        activity.javaClass.simpleName + " " + visibleTexts(activity.window.decorView)
}
