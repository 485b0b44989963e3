/*
 * Orders music models ascending by the start of their range.
 */
package app.media

import com.pellarex.vfx.models.MusicModel

internal class StartTimeComparator : Comparator<MusicModel> {
    override fun compare(a: MusicModel, b: MusicModel): Int = compareValues(a.range.first, b.range.first)
}
