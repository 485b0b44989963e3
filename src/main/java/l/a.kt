package l

import java.io.Serializable

/**
 * A lazy value that is already computed; what f serializes as.
 */
internal class a<out T>(override val value: T) : c_2<T>, Serializable {
    override fun toString(): String = value.toString()
}
