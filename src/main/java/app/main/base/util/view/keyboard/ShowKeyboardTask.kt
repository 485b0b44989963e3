package app.main.base.util.view.keyboard

import android.content.Context
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

/**
 * Focuses the input and opens the soft keyboard for it; posted with a delay so the input is
 * focusable and attached by the time it runs.
 */
class ShowKeyboardTask(private val editText: EditText) : Runnable {
    override fun run() {
        editText.requestFocus()
        (editText.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
            .showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT)
    }
}
