package l

import java.io.Serializable

class Triple<out A, out B, out C>(
    val first: A,
    val second: B,
    val third: C
) : Serializable {

    override fun toString(): String = "($first, $second, $third)"


    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        return other is Triple<*, *, *> && first == other.first && second == other.second && third == other.third
    }


    override fun hashCode(): Int {
        // A null component hashes as 0; for Ints (1, 2, 3) the result is (1*31 + 2)*31 + 3 = 1026.
        var result = first?.hashCode() ?: 0
        result = 31 * result + (second?.hashCode() ?: 0)
        result = 31 * result + (third?.hashCode() ?: 0)
        return result
    }
}
