/*
 * A music clip on a video, with a selected range and a source window that getFinalRange clamps to
 * the video's length.
 */
package com.pellarex.vfx.models

data class MusicModel(
    var id:String,
    var path: String,
    var range: IntRange,
    var timestampRange:IntRange=IntRange(0,0),
    var volume:Int=0,
    var duration:Int=0
){
    /**
     * Mutates range, and sometimes timestampRange, then returns range divided by 1000. For
     * example, duration 30, video 8000, timestampRange 0..10000 and range 2000..5000 give range
     * 2000..10000 and return 2..10.
     */
    fun getFinalRange(videoDuration:Int):IntRange{
        val videoTime=Math.min(videoDuration,duration*1000)
        val  startTime=timestampRange.first
        val  maxTime=timestampRange.last-startTime
        val  curTime=range.last-range.first

        if(maxTime>=videoTime) {
            range = range.first..range.first + videoTime
            timestampRange= timestampRange.first..(timestampRange.first+range.last-range.first)
        }else if(maxTime<=curTime){
            range=range.first..range.first+maxTime
        }

        return range.first/1000..range.last/1000
    }
}
