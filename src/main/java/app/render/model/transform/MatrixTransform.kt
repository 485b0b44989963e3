package app.render.model.transform

class MatrixTransform {
    var matrix: FloatArray

    var scaleX: Float = 1.0f
    var offsetX: Float = 0.0f
    var scaleY: Float = 1.0f
    var enabled: Boolean = true

    /**
     * With the defaults the transform has scale 1, offset 0 and is enabled.
     */
    constructor(matrix: FloatArray, scaleX: Float = 1.0f, offsetX: Float = 0.0f, scaleY: Float = 1.0f, enabled: Boolean = true) {
        this.matrix = matrix
        this.scaleX = scaleX
        this.offsetX = offsetX
        this.scaleY = scaleY
        this.enabled = enabled
    }
}
