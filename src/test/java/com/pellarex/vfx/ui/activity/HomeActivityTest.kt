/*
 * Tests the home screen's list of saved drafts and the repository behind it. Drafts are saved
 * through the repository before the activity is built. The list is measured and laid out by hand
 * so its item views exist. A long press then delete removes an entry from both the list and the
 * stored drafts. The last test uses no activity and checks that re-saving a reopened draft and
 * then saving a new one keeps both.
 */
package com.pellarex.vfx.ui.activity

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.effects.ui.DraftListAdapter
import app.res.ViewIds
import com.pellarex.vfx.host.AppState
import com.pellarex.vfx.host.Host
import com.pellarex.vfx.models.DraftModel
import com.pellarex.vfx.models.DraftRepository
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HomeActivityTest {

    @Before
    fun reset() = AppState.reset()

    @Test
    fun homeListsOpensAndDeletesDrafts() {
        DraftRepository.saveDraft(DraftModel(videoPath = "/videos/square.mp4", canvasRatio = "1:1"))
        // Keeps the two saves at least 2 ms apart, so anything derived from the save time differs
        // between them.
        Thread.sleep(2)
        DraftRepository.saveDraft(DraftModel(videoPath = "/videos/tall.mp4", canvasRatio = "9:16"))
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        // Home opens the VIP screen on start, and reading that intent here leaves only the tapped
        // draft's intent for later.
        assertEquals(GetVipActivity::class.java.name, Host.nextStartedIntent(0)?.component?.className)
        val works = home.findViewById<RecyclerView>(ViewIds.rv_works)
        // The list is measured and laid out explicitly at 1080×1920 so that both item views are
        // created.
        works.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        works.layout(0, 0, 1080, 1920)
        assertEquals(2, works.childCount)

        val first = works.getChildAt(0)
        first.performClick()
        val open = Host.nextStartedIntent(0)!!
        assertEquals(MainActivity::class.java.name, open.component?.className)
        // The draft_id extra picks the draft; 0 is only getLongExtra's default when the extra is
        // missing.
        val draft = DraftRepository.getAllDrafts().first { it.uniqueId == open.getLongExtra("draft_id", 0) }
        assertEquals(draft.videoPath, open.getStringExtra("video_path"))

        // The long press reveals the item's delete button, and tapping it removes the draft from
        // the repository straight away.
        first.performLongClick()
        first.findViewById<View>(ViewIds.btn_delete).performClick()
        assertEquals(1, DraftRepository.getAllDrafts().size)
        // One draft is left, so the list stays visible.
        assertEquals(View.VISIBLE, works.visibility)

        // The list is laid out again so the remaining draft is bound at position 0 before it is
        // looked up.
        works.layout(0, 0, 1080, 1920)
        val second = works.findViewHolderForAdapterPosition(0)!!.itemView
        second.performLongClick()
        second.findViewById<View>(ViewIds.btn_delete).performClick()
        assertEquals(0, DraftRepository.getAllDrafts().size)
        // Deleted for good: the next start reads none back.
        DraftRepository.load()
        assertEquals(0, DraftRepository.getAllDrafts().size)
        // With no drafts left, the empty tip shows.
        assertEquals(View.VISIBLE, home.findViewById<View>(ViewIds.tv_empty_tips).visibility)
    }

    @Test
    fun deletingTwoDraftsInARowDeletesTheOnesTapped() {
        // Three drafts are saved 2 ms apart.
        for (name in listOf("a", "b", "c")) {
            DraftRepository.saveDraft(DraftModel(videoPath = "/videos/$name.mp4", canvasRatio = "1:1"))
            Thread.sleep(2)
        }
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        val works = home.findViewById<RecyclerView>(ViewIds.rv_works)
        works.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        works.layout(0, 0, 1080, 1920)
        // The adapter's order is captured before deleting, because the expected survivor is
        // defined by display position.
        val shown = (works.adapter as DraftListAdapter).list.map { it.videoPath }
        // Both views are captured up front. After the first delete, the second view must still
        // delete the draft it showed, not the one that moved into its place.
        for (item in listOf(works.getChildAt(0), works.getChildAt(1))) {
            item.performLongClick()
            item.findViewById<View>(ViewIds.btn_delete).performClick()
        }
        assertEquals(listOf(shown[2]), DraftRepository.getAllDrafts().map { it.videoPath })
    }

    @Test
    fun aNewDraftSavedAfterAReopenedOneKeepsBoth() {
        DraftRepository.saveDraft(DraftModel(videoPath = "/videos/old.mp4"))
        // The reopened draft is saved again; the final list of two shows it was updated rather
        // than duplicated or replaced.
        val reopened = DraftRepository.getDraft(DraftRepository.getAllDrafts().single().uniqueId)!!
        DraftRepository.saveDraft(reopened)
        Thread.sleep(2)
        DraftRepository.saveDraft(DraftModel(videoPath = "/videos/new.mp4"))
        assertEquals(listOf("/videos/old.mp4", "/videos/new.mp4"), DraftRepository.getAllDrafts().map { it.videoPath })
    }
}
