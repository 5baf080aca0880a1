package f

import java.io.Serializable

class b_2<A, B>(val b: A, val c: B) : Serializable {
    override fun toString() =
            "($b, $c)"

    override fun equals(other: Any?) = this === other || (other is b_2<*, *> && b == other.b && c == other.c)

    /**
     * A null component hashes as 0, so (null, null) hashes to 0.
     */
    override fun hashCode() = (b?.hashCode() ?: 0) * 31 + (c?.hashCode() ?: 0)
}
