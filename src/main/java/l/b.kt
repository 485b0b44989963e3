package l

class b(val b: Int, val c: Int, val e_3: Int) : Comparable<b> {
    val a: Int

    init {
        // Each component must fit in one byte, so the packed fields never overlap.
        if (b < 0 || b > 255 || c < 0 || c > 255 || e_3 < 0 || e_3 > 255) {
            throw IllegalArgumentException("Version components are out of range: $b.$c.$e_3")
        }

        // For example, b(1, 3, 71) packs to 65536 + 768 + 71 = 66375.
        a = (b shl 16) + (c shl 8) + e_3
    }

    /**
     * Packed values stay below 2^24, so the subtraction cannot overflow.
     */
    override fun compareTo(other: b) = a - other.a
    override fun equals(other: Any?) = other is b && a == other.a
    override fun hashCode() = a
    override fun toString(): String = "$b.$c.$e_3"

    companion object {
        @JvmField
        val f = b(1, 3, 71)
    }
}
