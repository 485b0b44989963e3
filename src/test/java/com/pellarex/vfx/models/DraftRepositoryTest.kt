package com.pellarex.vfx.models

import app.vfx.render.EffectType
import app.vfx.render.EmptyRenderModel
import com.pellarex.vfx.host.AppState
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
class DraftRepositoryTest {

    @Before
    fun reset() = AppState.reset()

    @Test
    fun savedDraftsLoadBackWithTheirRangesAndDeleteForGood() {
        val withEffect = DraftModel(
            videoPath = "/videos/a.mp4",
            canvasRatio = "9:16",
            effectRendermodel = CopyOnWriteArrayList(listOf(EmptyRenderModel(EffectType.GHOST, 1000f..2500f, "ghost-1"))),
            musicModelList = arrayListOf(MusicModel("m1", "/music/beat.m4a", 0..3000, 0..3000, 100, 3000))
        )
        DraftRepository.saveDraft(withEffect)
        Thread.sleep(2)
        DraftRepository.saveDraft(DraftModel(videoPath = "/videos/b.mp4", canvasRatio = "1:1"))

        DraftRepository.load()
        val loaded = DraftRepository.getAllDrafts().associateBy { it.videoPath }
        val effect = loaded.getValue("/videos/a.mp4").effectRendermodel.single()
        assertEquals(1000f..2500f, effect.range)
        assertEquals(EffectType.GHOST, effect.type)
        assertEquals(0..3000, loaded.getValue("/videos/a.mp4").musicModelList.single().range)
        assertEquals("1:1", loaded.getValue("/videos/b.mp4").canvasRatio)

        DraftRepository.deleteDraft(loaded.getValue("/videos/a.mp4").uniqueId)
        DraftRepository.load()
        assertEquals(listOf("/videos/b.mp4"), DraftRepository.getAllDrafts().map { it.videoPath })
    }
}
