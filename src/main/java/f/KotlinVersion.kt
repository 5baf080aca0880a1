package f

/**
 * A version which should only be 3 parts: x.y.z
 *
 * - first part: 0-255
 * - second part: 0-255
 * - third part: 0-255
 */
class KotlinVersion(val major: Int, val minor: Int, val patch: Int): Comparable<KotlinVersion> {

    companion object {
        val CURRENT = KotlinVersion(1, 4, 32)
    }

    // all three parts packed into one int, used for comparing and hashing
    val version: Int = if (major < 0 || major > 255 || minor < 0 || minor > 255 || patch < 0 || patch > 255) {
        // Rejecting out-of-range parts keeps the packed value unique per version.
        throw IllegalArgumentException("Version components are out of range: $major.$minor.$patch")
    } else {
        (major shl 16) + (minor shl 8) + patch
    }

    override fun compareTo(other: KotlinVersion): Int {
        // The packed values stay below 2^24, so this subtraction cannot overflow. For example,
        // 1.4.32 packs to 65536 + 1024 + 32 = 66592.
        return this.version - other.version
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        } else if (other !is KotlinVersion) {
            return false
        } else {
            return other.version == this.version
        }
    }

    override fun hashCode(): Int {
        return this.version
    }

    override fun toString(): String {
        return "$major.$minor.$patch"
    }
}
