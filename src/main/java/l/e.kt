package l

import java.io.Serializable

class e<out T: Any?> : Serializable {
    companion object {
        @JvmStatic
        fun a(o: Any?): Any? = o
    }
    class a(
        @JvmField
        val a_5: Throwable
    ) : Serializable {
        /**
         * Two instances are equal when their wrapped throwables are equal.
         */
        override fun equals(other: Any?): Boolean = other is a && a_5 == other.a_5
        override fun hashCode(): Int = a_5.hashCode()
        override fun toString(): String = "Failure($a_5)"
    }
}
