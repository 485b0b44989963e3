package l

class KotlinVersion(val major: Int, val minor: Int, val patch: Int) : Comparable<KotlinVersion> {
    val version: Int

    init {
        // Each component must fit in one byte, so the packed fields never overlap.
        if (major < 0 || major > 255 || minor < 0 || minor > 255 || patch < 0 || patch > 255) {
            throw IllegalArgumentException("Version components are out of range: $major.$minor.$patch")
        }

        // For example, KotlinVersion(1, 3, 71) packs to 65536 + 768 + 71 = 66375.
        version = (major shl 16) + (minor shl 8) + patch
    }

    /**
     * Packed values stay below 2^24, so the subtraction cannot overflow.
     */
    override fun compareTo(other: KotlinVersion) = version - other.version
    override fun equals(other: Any?) = other is KotlinVersion && version == other.version
    override fun hashCode() = version
    override fun toString(): String = "$major.$minor.$patch"

    companion object {
        @JvmField
        val CURRENT = KotlinVersion(1, 3, 71)
    }
}
