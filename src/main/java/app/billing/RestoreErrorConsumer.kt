package app.billing

internal class RestoreErrorConsumer(private val dialog: c.k.a.e) :
    j.a.s.c_2<Any?> {
    @Throws(Throwable::class)
    override fun accept(ptv: Any?) {
        // Errors only dismiss the dialog; no toast or result is reported.
        dialog.a()
    }
}
