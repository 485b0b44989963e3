/*
 * Stateless string combiner whose result is always its first argument.
 */
package app.media.cache

import io.reactivex.functions.BiFunction

//如果忽略第二个数据，只是用第一个
object FirstSelector : BiFunction<String, String, String> {
    override fun apply(t1: String, t2: String): String {
        return t1
    }
}
