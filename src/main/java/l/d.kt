package l

import java.io.Serializable

class d<out A, out B>(
    val a: A,
    val b: B
) : Serializable {

    override fun toString(): String = "($a, $b)"


    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Type arguments are ignored, and components compare with ==, so null equals null.
        return other is d<*, *> && a == other.a && b == other.b
    }


    override fun hashCode(): Int {
        // A null component hashes as 0.
        var result = a?.hashCode() ?: 0
        result = 31 * result + (b?.hashCode() ?: 0)
        return result
    }
}
