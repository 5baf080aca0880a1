package f

/**
 * A version which should only be 3 parts: x.y.z
 *
 * - first part: 0-255
 * - second part: 0-255
 * - third part: 0-255
 */
class a_2(val c: Int, val d: Int, val e: Int): Comparable<a_2> {

    companion object {
        val f_4 = a_2(1, 4, 32)
    }

    // all three parts packed into one int, used for comparing and hashing
    val b: Int = if (c < 0 || c > 255 || d < 0 || d > 255 || e < 0 || e > 255) {
        // Rejecting out-of-range parts keeps the packed value unique per version.
        throw IllegalArgumentException("Version components are out of range: $c.$d.$e")
    } else {
        (c shl 16) + (d shl 8) + e
    }

    override fun compareTo(other: a_2): Int {
        // The packed values stay below 2^24, so this subtraction cannot overflow. For example,
        // 1.4.32 packs to 65536 + 1024 + 32 = 66592.
        return this.b - other.b
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        } else if (other !is a_2) {
            return false
        } else {
            return other.b == this.b
        }
    }

    override fun hashCode(): Int {
        return this.b
    }

    override fun toString(): String {
        return "$c.$d.$e"
    }
}
