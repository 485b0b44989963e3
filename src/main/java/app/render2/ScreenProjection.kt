package app.render2

import android.graphics.Rect
import android.opengl.Matrix

class ScreenProjection {
    companion object {
        const val NEAR_PLANE = 0f
        const val FAR_PLANE = 1000f
        const val ORTHO_SCALE = 500f
    }
    var viewport = Rect(0, 0, 720, 1980)
        set(value) {
            // Aspect ratio comes from the rect's size; a zero height gives an infinite or NaN
            // ratio.
            val width = value.width()
            val height = value.height()
            // Aspect ratio (width, height)
            aspectRatio = width / height.toFloat()
            /**
             * float left,       <------ 我们设定左边最左边的点 x 坐标
             * float right,      <------ 我们设定左边最右边的点 x 坐标
             * float bottom,     <------ 我们设定左边最下边的点 y 坐标
             * float top,        <------ 我们设定左边最上边的点 y 坐标
             * float zNearPlane, <------ 我们设定的z 正轴取 0
             * float zFarPlane   <------ 我们设定的z 负轴取 1000
             */
            if (aspectRatio >= 1) {
                // Landscape: y spans -1..1 and x spans ±aspect, e.g. 1920x1080 gives ±1.78.
                Matrix.orthoM(
                    mvpMatrix, 0,
                    -aspectRatio, aspectRatio,
                    -1f, 1f,
                    NEAR_PLANE, FAR_PLANE
                )
                // Four corners in triangle-strip order (bottom-left, bottom-right, top-left,
                // top-right) that exactly fill the ortho volume.
                this.vertexCoords = floatArrayOf(
                    // x    y    zn
                    -aspectRatio, -1f, -NEAR_PLANE, // 正面左下
                    aspectRatio, -1f, -NEAR_PLANE, // 正面右下
                    // x    y    zn
                    -aspectRatio, 1f, -NEAR_PLANE, // 正面左上
                    aspectRatio, 1f, -NEAR_PLANE // 正面右上
                )
            } else {
                // Portrait: x spans -1..1 and y spans ±1/aspect, e.g. 720x1280 gives ±1.78.
                Matrix.orthoM(
                    mvpMatrix, 0,
                    -1f, 1f,
                    -1f / aspectRatio, 1f / aspectRatio,
                    NEAR_PLANE, FAR_PLANE
                )
                this.vertexCoords = floatArrayOf(
                    -1f, -1f / aspectRatio, -NEAR_PLANE, // 正面左下
                    1f, -1f / aspectRatio, -NEAR_PLANE, // 正面右下
                    -1f, 1f / aspectRatio, -NEAR_PLANE, // 正面左上
                    1f, 1f / aspectRatio, -NEAR_PLANE // 正面右上
                )
            }
            // Stored last, after mvpMatrix and vertexCoords are rebuilt. The 720x1980 default
            // never runs this setter, so the matrix stays all zeros until a viewport is assigned.
            field = value
        }
    var mvpMatrix = FloatArray(16)  // 正交投影矩阵
    var vertexCoords = floatArrayOf()
    var aspectRatio = 1f
}
