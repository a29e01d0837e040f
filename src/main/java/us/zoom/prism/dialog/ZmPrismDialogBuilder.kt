/*
 * Wraps AlertDialog.Builder so that callers get a ZmPrismDialog and button listeners receive that
 * wrapper. The builder remembers the last dialog it created, and the button callbacks read it when
 * clicked. The outside-touch setting is applied to each dialog after create.
 */
package us.zoom.prism.dialog

import android.app.AlertDialog
import android.content.Context
import androidx.annotation.StringRes

/** The prism alert dialog that [ZmPrismDialogBuilder] makes. */
class ZmPrismDialog internal constructor(val dialog: AlertDialog) {
    val isShowing: Boolean get() = dialog.isShowing

    fun show() = dialog.show()

    fun dismiss() = dialog.dismiss()
}

object ZmPrismDialogActions {
    /** A button's click, with the dialog it closes and which button it was. */
    fun interface OnButtonClickListener {
        fun onClick(dialog: ZmPrismDialog, which: Int)
    }
}

/** Builds a prism alert dialog: title, message, buttons and whether it can be canceled. */
open class ZmPrismDialogBuilder(context: Context) {
    private val builder = AlertDialog.Builder(context)
    /**
     * Defaults to true and is copied onto each dialog that create makes.
     */
    private var canceledOnTouchOutside = true
    /**
     * create sets this field, and a button click that arrives while it is null is dropped.
     */
    private var dialog: ZmPrismDialog? = null

    fun setTitle(@StringRes titleId: Int) = apply { builder.setTitle(titleId) }

    fun setMessage(@StringRes messageId: Int) = apply { builder.setMessage(messageId) }

    fun setCancelable(cancelable: Boolean) = apply { builder.setCancelable(cancelable) }

    fun setCanceledOnTouchOutside(cancel: Boolean) = apply { canceledOnTouchOutside = cancel }

    fun setPositiveButton(@StringRes textId: Int, listener: ZmPrismDialogActions.OnButtonClickListener?) = apply {
        // The lambda reads dialog at click time, so it reaches the wrapper from the latest create
        // call. With a null listener, the click only closes the dialog.
        builder.setPositiveButton(textId) { _, which -> dialog?.let { listener?.onClick(it, which) } }
    }

    fun setNegativeButton(@StringRes textId: Int, listener: ZmPrismDialogActions.OnButtonClickListener?) = apply {
        builder.setNegativeButton(textId) { _, which -> dialog?.let { listener?.onClick(it, which) } }
    }

    /**
     * Each call builds a new dialog and replaces the remembered one.
     */
    fun create(): ZmPrismDialog =
        ZmPrismDialog(builder.create().apply { setCanceledOnTouchOutside(canceledOnTouchOutside) }).also { dialog = it }

    fun show(): ZmPrismDialog = create().also { it.show() }
}
