/*
 * When run, sets the owner activity's video renderer filter to the stored effect id.
 */
package app.ui.callbacks

class PendingEffectRunnable(
    private val owner: PreviewHolder,
    private val effectId: String,
) : Runnable {

    override fun run() {
        // 设置播放的滤镜
        owner.activity.videoRender.setFilter(effectId)
    }
}
