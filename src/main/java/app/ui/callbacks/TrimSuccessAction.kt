/*
 * On trim completion, dismisses the loading indicator and returns the path held in the shared ref
 * at that moment as the TrimActivity result.
 */
package app.ui.callbacks

import com.kaopiz.kprogresshud.KProgressHUD
import com.pellarex.vfx.ui.activity.TrimActivity
import io.reactivex.functions.Action
import kotlin.jvm.internal.Ref

class TrimSuccessAction(
    private val activity: TrimActivity,
    private val loading: KProgressHUD,
    private val pathRef: Ref.ObjectRef<String>) : Action {

    override fun run() {
        loading.dismiss()
        TrimActivity.returnResult(activity, pathRef.element)
    }
}
