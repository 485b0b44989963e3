package l

/**
 * A value computed on first use (kotlin.Lazy in this library copy).
 */
interface Lazy<out T> {
    val value: T
}
