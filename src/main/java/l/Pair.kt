/*
 * Immutable two-value tuple with component-based equality and hashing.
 */
package l

import java.io.Serializable

class Pair<out A, out B>(
    val first: A,
    val second: B
) : Serializable {

    override fun toString(): String = "($first, $second)"


    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Any Pair with equal components matches, whatever its type arguments.
        return other is Pair<*, *> && first == other.first && second == other.second
    }


    /**
     * Computes 31*hash(first)+hash(second), with null counting as 0; hashes 1 and 2 give 33.
     */
    override fun hashCode(): Int {
        var result = first?.hashCode() ?: 0
        result = 31 * result + (second?.hashCode() ?: 0)
        return result
    }
}
