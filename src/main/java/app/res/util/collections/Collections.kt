package app.res.util.collections

/** A new mutable list of the given items, in order. */
fun <T> toArrayList(vararg items: T): ArrayList<T> = arrayListOf(*items)
