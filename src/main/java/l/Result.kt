package l

import java.io.Serializable

class Result<out T: Any?> : Serializable {
    companion object {
        @JvmStatic
        fun success(value: Any?): Any? = value
    }
    class Failure(
        @JvmField
        val exception: Throwable
    ) : Serializable {
        /**
         * Two instances are equal when their wrapped throwables are equal.
         */
        override fun equals(other: Any?): Boolean = other is Failure && exception == other.exception
        override fun hashCode(): Int = exception.hashCode()
        override fun toString(): String = "Failure($exception)"
    }
}
