package com.galridex.reader.utility

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.WindowManager
import android.widget.ProgressBar

/** A blocking progress dialog over the current screen while work runs, and dialog window sizing. */
object LoaderUtility {

    private var dialog: Dialog? = null

    @JvmOverloads
    fun show(context: Context, cancelable: Boolean = false) {
        hide()
        dialog = Dialog(context).apply {
            setContentView(ProgressBar(context))
            setCancelable(cancelable)
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            show()
        }
    }

    fun showLoader(context: Context) = show(context)

    fun dismiss() = hide()

    fun hide() {
        try {
            dialog?.dismiss()
        } catch (e: IllegalArgumentException) {
            // The screen that showed it is already gone.
        }
        dialog = null
    }

    /** Sizes a dialog's window to a fraction of the screen width. */
    fun setDialogWidth(dialog: Dialog, fraction: Float) {
        val width = (dialog.context.resources.displayMetrics.widthPixels * fraction).toInt()
        dialog.window?.setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT)
    }

    fun setDimAmount(dialog: Dialog, amount: Float) {
        dialog.window?.setDimAmount(amount)
    }
}
