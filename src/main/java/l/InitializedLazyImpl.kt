package l

import java.io.Serializable

/**
 * A lazy value that is already computed; what SynchronizedLazyImpl serializes as.
 */
internal class InitializedLazyImpl<out T>(override val value: T) : Lazy<T>, Serializable {
    override fun toString(): String = value.toString()
}
