/*
 * Keeps at most one non-cancellable spinner dialog. show first hides any previous dialog, then
 * creates a new one for the given activity. hide and dismiss close it if it is showing and clear
 * the reference.
 */
package app.attachment

import android.app.Activity
import android.app.Dialog
import android.view.Window
import android.widget.ProgressBar

/** One blocking progress dialog for the community screens. */
object Progress {
    private var dialog: Dialog? = null

    fun show(activity: Activity) {
        hide()
        dialog = Dialog(activity).apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setContentView(ProgressBar(activity))
            setCancelable(false)
            show()
        }
    }

    fun hide() {
        dialog?.takeIf { it.isShowing }?.dismiss()
        dialog = null
    }

    fun dismiss() = hide()
}
