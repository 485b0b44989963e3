package app.effects.ui

import android.view.View
import app.res.ViewIds
import com.google.android.material.button.MaterialButton

/**
 * A long press on a draft item shows its delete button.
 */
class DeleteLongClickListener(private val view: View) : View.OnLongClickListener {

    override fun onLongClick(v: View?): Boolean {
        view.findViewById<MaterialButton>(ViewIds.btn_delete).visibility = View.VISIBLE
        // Returning true consumes the press, so no click follows it.
        return true
    }
}
