/*
 * Orders music models by the first value of their range, ascending.
 */
package app.media

import com.pellarex.vfx.models.MusicModel

internal class RangeStartComparator : Comparator<MusicModel> {
    override fun compare(a: MusicModel, b: MusicModel): Int = compareValues(a.range.first, b.range.first)
}
