/*
 * Overrides hashCode so that every call throws NullPointerException.
 */
package app.render.model.transform

class OpaqueKey {
    override fun hashCode(): Int {
        throw NullPointerException()
    }
}
