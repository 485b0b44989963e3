/*
 * Restore error handler that only hides the progress dialog.
 */
package app.billing

import com.kaopiz.kprogresshud.KProgressHUD
import io.reactivex.functions.Consumer

class RestoreErrorConsumer(private val dialog: KProgressHUD) :
    Consumer<Any?> {
    @Throws(Throwable::class)
    override fun accept(ptv: Any?) {
        dialog.dismiss()
    }
}
