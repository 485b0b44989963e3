/*
 * A callable that initializes the shared Pose with the given path and asset manager.
 */
package body.model

import android.content.res.AssetManager

class PoseInitializer(private val path: String, private val assets: AssetManager)
    : () -> Unit {
    override fun invoke() {
        PoseHolder.pose.init(path, assets)
    }
}
