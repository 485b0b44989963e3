package app.render

import android.graphics.PointF
import android.graphics.RectF
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PathMapperTest {

    @Test
    fun boundsHoldAStrokeDrawnRightToLeft() {
        // As a sketch model starts them: inverted, so the first point sets them.
        val bounds = RectF(100_000F, 1_000_000F, -100F, -100F)
        PathMapper.mapToVertices(arrayListOf(PointF(0.75f, 0.5f), PointF(0.25f, 0.25f)), 400, 200, 40f, bounds)
        assertEquals(RectF(100f, 50f, 300f, 100f), bounds)
    }
}
