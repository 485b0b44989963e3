package app.res

/**
 * Mirror grid layouts; modeValue is the "mode" uniform MirrorsEffectProgram's shader compares with
 * 3.0, 4.0 and 9.0.
 */
enum class GridType(val modeValue: Float) {
    /**
     * The shader tells the three layouts apart by exactly these values.
     */
    THREE(3f),
    FOUR(4f),
    NINE(9f)
}
