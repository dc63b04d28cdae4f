package app.common

import java.io.Serializable

class Pair2<A,B>(private val first :A, private val second: B): Serializable {

    fun getFirst(): A = first
    fun getSecond(): B = second

    override fun toString(): String = "($first, $second)"

    val firstValue: A get() = first
    val secondValue: B get() = second

    /**
     * Pairs are equal when both parts are equal by equals(), and null parts compare equal to null.
     */
    override fun equals(other: Any?): Boolean =
        this === other || other is Pair2<*, *> && (if (first != other.first) false else second == other.second)

    /**
     * A null part hashes as 0, so Pair2(null, 5) hashes to 0 * 31 + 5 = 5.
     */
    override fun hashCode(): Int = (first?.hashCode() ?: 0) * 31 + (second?.hashCode() ?: 0)
}
