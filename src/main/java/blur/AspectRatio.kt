/*
 * Named width-over-height ratios, such as 9/16 = 0.5625; ratio is mutable.
 */
package blur

enum class AspectRatio(var ratio: Float) {
    ONE_ONE(1f),
    FOUR_FIVE(0.8f),
    NINE_SIXTEEN(0.5625f),
    SIXTEEN_NINE(1.7777778f)
}
