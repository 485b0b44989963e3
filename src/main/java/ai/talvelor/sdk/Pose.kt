/*
 * Declares a native pose detector whose companion loads the MNN library and then the pose library
 * before init or detectBitmap runs.
 */
package ai.talvelor.sdk

import android.content.res.AssetManager
import android.graphics.Bitmap

class Pose {
    companion object {
        init {
            System.loadLibrary("MNN")
            System.loadLibrary("pose")
        }
    }
    external fun init(modelPath: String, assetManager: AssetManager): Int
    external fun detectBitmap(bitmap: Bitmap, x: Float, y: Float, width: Float, height: Float): FloatArray
}
