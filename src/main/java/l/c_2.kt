package l

/**
 * A value computed on first use (kotlin.Lazy in this library copy).
 */
interface c_2<out T> {
    val value: T
}
