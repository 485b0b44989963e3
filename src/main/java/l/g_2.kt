package l

import java.io.Serializable

class g_2<out A, out B, out C>(
    val a: A,
    val b: B,
    val c: C
) : Serializable {

    override fun toString(): String = "($a, $b, $c)"


    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        return other is g_2<*, *, *> && a == other.a && b == other.b && c == other.c
    }


    override fun hashCode(): Int {
        // A null component hashes as 0; for Ints (1, 2, 3) the result is (1*31 + 2)*31 + 3 = 1026.
        var result = a?.hashCode() ?: 0
        result = 31 * result + (b?.hashCode() ?: 0)
        result = 31 * result + (c?.hashCode() ?: 0)
        return result
    }
}
