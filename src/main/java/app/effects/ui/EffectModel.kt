/*
 * Holds an effect's numeric id and its name.
 */
package app.effects.ui

data class EffectModel(
    var effectId: Int,
    var effectName: String
)
