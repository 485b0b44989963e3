package l

import java.io.Serializable

class f<out T>(initializer: () -> T, lock: Any? = null) : c_2<T>, Serializable {
    private var a: (() -> T)? = initializer
    @Volatile private var b: Any? = h_2

    private val c = lock ?: this

    override val value: T
        get() {
            // This read takes no lock because b is volatile; anything other than h_2 is the stored
            // result.
            val _v1 = b
            if (_v1 !== h_2) {
                @Suppress("UNCHECKED_CAST")
                return _v1 as T
            }

            return synchronized(c) {
                val _v2 = b
                if (_v2 !== h_2) {
                    @Suppress("UNCHECKED_CAST") (_v2 as T)
                } else {
                    // If this throws, b stays h_2 and the next read retries.
                    val typedValue = a!!()
                    b = typedValue
                    // Drops the initializer once its result is stored.
                    a = null
                    typedValue
                }
            }
        }

    override fun toString(): String = if (b !== h_2) value.toString() else "Lazy value not initialized yet."

    private fun writeReplace(): Any = l.a(value)
}
