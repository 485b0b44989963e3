/*
 * On a trim error, shows the trim failure toast and dismisses the loading indicator; the error
 * itself is neither logged nor rethrown.
 */
package app.ui.callbacks

import app.media.Analytics
import com.kaopiz.kprogresshud.KProgressHUD
import com.pellarex.ultrafx.R
import com.pellarex.vfx.ui.activity.TrimActivity
import io.reactivex.functions.Consumer

class TrimFailureConsumer(
    private val activity: TrimActivity,
    private val loading: KProgressHUD
) : Consumer<Throwable> {

    override fun accept(error: Throwable) {
        Analytics.showToast(activity, R.string.trim_failure_tips)
        loading.dismiss()
    }
}
