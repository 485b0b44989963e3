/*
 * Names the effect kinds, each paired with a display name.
 */
package app.vfx.render

enum class EffectType(var effectName: String) {
    GHOST("Ghost"), SHAKE("Shake"), Mirror3("3 Mirror"), Mirror4("4 Mirror"), Mirror9("9 Mirror")
}
