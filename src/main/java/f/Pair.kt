/*
 * A serializable pair of two fixed values whose equality and hash use both, with null hashing as
 * 0.
 */
package f

import java.io.Serializable

class Pair<A, B>(val first: A, val second: B) : Serializable {
    override fun toString() =
            "($first, $second)"

    override fun equals(other: Any?) = this === other || (other is Pair<*, *> && first == other.first && second == other.second)

    override fun hashCode() = (first?.hashCode() ?: 0) * 31 + (second?.hashCode() ?: 0)
}
