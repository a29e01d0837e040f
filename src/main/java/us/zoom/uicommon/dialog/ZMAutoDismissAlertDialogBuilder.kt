/*
 * Builds AppCompat alert dialogs that close themselves when their ZMActivity is destroyed. Each
 * setter override forwards to the base builder and casts the result back, so chained calls keep
 * this builder's type. create() registers the builder as an observer of the activity's lifecycle,
 * builds the dialog and keeps it in a field. When ON_DESTROY arrives, onStateChanged dismisses
 * that dialog if it is showing and unregisters the builder. Set options before calling create(),
 * because no observer is registered until then.
 */
package us.zoom.uicommon.dialog

import android.content.DialogInterface
import android.view.View
import android.widget.AdapterView
import android.widget.ListAdapter
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import java.lang.ref.WeakReference
import androidx.appcompat.app.AlertDialog
import us.zoom.uicommon.activity.ZMActivity

/**
 * Dialog builder whose created dialog is dismissed automatically
 * when the owning activity is destroyed.
 */
class ZMAutoDismissAlertDialogBuilder(activity: ZMActivity) : AlertDialog.Builder(activity), LifecycleEventObserver {

    /**
     * The builder holds the activity only weakly, so it does not keep a destroyed activity in
     * memory. If the activity has been collected, get() returns null, and both registration and
     * unregistration are skipped.
     */
    private val activityRef: WeakReference<ZMActivity> = WeakReference(activity)

    /**
     * Null until create() makes a dialog; afterwards it always holds the latest one.
     */
    private var dialog: AlertDialog? = null

    /**
     * Every setter below follows this pattern. The AppCompat builder setters return the same
     * builder instance, so the cast succeeds. A chain such as setTitle(..).setMessage(..).create()
     * therefore still reaches the create() override below and gets auto-dismissal.
     */
    override fun setTitle(resId: Int): ZMAutoDismissAlertDialogBuilder {
        return super.setTitle(resId) as ZMAutoDismissAlertDialogBuilder
    }

    override fun setPositiveButton(
        text: CharSequence?,
        listener: DialogInterface.OnClickListener?
    ): ZMAutoDismissAlertDialogBuilder {
        return super.setPositiveButton(text, listener) as ZMAutoDismissAlertDialogBuilder
    }

    override fun setTitle(text: CharSequence?): ZMAutoDismissAlertDialogBuilder {
        return super.setTitle(text) as ZMAutoDismissAlertDialogBuilder
    }

    override fun setNegativeButton(
        text: CharSequence?,
        listener: DialogInterface.OnClickListener?
    ): ZMAutoDismissAlertDialogBuilder {
        return super.setNegativeButton(text, listener) as ZMAutoDismissAlertDialogBuilder
    }

    override fun setPositiveButton(
        resId: Int,
        listener: DialogInterface.OnClickListener?
    ): ZMAutoDismissAlertDialogBuilder {
        return super.setPositiveButton(resId, listener) as ZMAutoDismissAlertDialogBuilder
    }

    override fun setNegativeButton(
        resId: Int,
        listener: DialogInterface.OnClickListener?
    ): ZMAutoDismissAlertDialogBuilder {
        return super.setNegativeButton(resId, listener) as ZMAutoDismissAlertDialogBuilder
    }

    override fun setMessage(resId: Int): ZMAutoDismissAlertDialogBuilder {
        return super.setMessage(resId) as ZMAutoDismissAlertDialogBuilder
    }

    override fun setView(view: View?): ZMAutoDismissAlertDialogBuilder {
        return super.setView(view) as ZMAutoDismissAlertDialogBuilder
    }

    override fun setIcon(resId: Int): ZMAutoDismissAlertDialogBuilder {
        return super.setIcon(resId) as ZMAutoDismissAlertDialogBuilder
    }

    override fun setNeutralButton(
        text: CharSequence?,
        listener: DialogInterface.OnClickListener?
    ): ZMAutoDismissAlertDialogBuilder {
        return super.setNeutralButton(text, listener) as ZMAutoDismissAlertDialogBuilder
    }

    override fun setMessage(text: CharSequence?): ZMAutoDismissAlertDialogBuilder {
        return super.setMessage(text) as ZMAutoDismissAlertDialogBuilder
    }

    override fun setCustomTitle(view: View?): ZMAutoDismissAlertDialogBuilder {
        return super.setCustomTitle(view) as ZMAutoDismissAlertDialogBuilder
    }

    override fun setNeutralButton(
        resId: Int,
        listener: DialogInterface.OnClickListener?
    ): ZMAutoDismissAlertDialogBuilder {
        return super.setNeutralButton(resId, listener) as ZMAutoDismissAlertDialogBuilder
    }

    override fun setCancelable(cancelable: Boolean): ZMAutoDismissAlertDialogBuilder {
        return super.setCancelable(cancelable) as ZMAutoDismissAlertDialogBuilder
    }

    /**
     * The parameter is named style, but it is the cancel listener that is passed on unchanged. The
     * two listener setters that follow work the same way.
     */
    override fun setOnCancelListener(
        style: DialogInterface.OnCancelListener?
    ): ZMAutoDismissAlertDialogBuilder {
        return super.setOnCancelListener(style) as ZMAutoDismissAlertDialogBuilder
    }

    override fun setOnDismissListener(
        style: DialogInterface.OnDismissListener?
    ): ZMAutoDismissAlertDialogBuilder {
        return super.setOnDismissListener(style) as ZMAutoDismissAlertDialogBuilder
    }

    override fun setOnKeyListener(
        style: DialogInterface.OnKeyListener?
    ): ZMAutoDismissAlertDialogBuilder {
        return super.setOnKeyListener(style) as ZMAutoDismissAlertDialogBuilder
    }

    override fun setItems(
        texts: Array<out CharSequence?>?,
        listener: DialogInterface.OnClickListener?
    ): ZMAutoDismissAlertDialogBuilder {
        return super.setItems(texts, listener) as ZMAutoDismissAlertDialogBuilder
    }

    override fun setAdapter(
        adapter: ListAdapter?,
        listener: DialogInterface.OnClickListener?
    ): ZMAutoDismissAlertDialogBuilder {
        return super.setAdapter(adapter, listener) as ZMAutoDismissAlertDialogBuilder
    }

    override fun setMultiChoiceItems(
        resId: Int,
        checkedItems: BooleanArray?,
        listener: DialogInterface.OnMultiChoiceClickListener?
    ): ZMAutoDismissAlertDialogBuilder {
        return super.setMultiChoiceItems(resId, checkedItems, listener) as ZMAutoDismissAlertDialogBuilder
    }

    override fun setMultiChoiceItems(
        texts: Array<out CharSequence?>?,
        checkedItems: BooleanArray?,
        listener: DialogInterface.OnMultiChoiceClickListener?
    ): ZMAutoDismissAlertDialogBuilder {
        return super.setMultiChoiceItems(texts, checkedItems, listener) as ZMAutoDismissAlertDialogBuilder
    }

    override fun setSingleChoiceItems(
        resId: Int,
        index: Int,
        listener: DialogInterface.OnClickListener?
    ): ZMAutoDismissAlertDialogBuilder {
        return super.setSingleChoiceItems(resId, index, listener) as ZMAutoDismissAlertDialogBuilder
    }

    override fun setSingleChoiceItems(
        texts: Array<out CharSequence?>?,
        checkedItem: Int,
        listener: DialogInterface.OnClickListener?
    ): ZMAutoDismissAlertDialogBuilder {
        return super.setSingleChoiceItems(texts, checkedItem, listener) as ZMAutoDismissAlertDialogBuilder
    }

    override fun setSingleChoiceItems(
        adapter: ListAdapter?,
        checkedItem: Int,
        listener: DialogInterface.OnClickListener?
    ): ZMAutoDismissAlertDialogBuilder {
        return super.setSingleChoiceItems(adapter, checkedItem, listener) as ZMAutoDismissAlertDialogBuilder
    }

    override fun setOnItemSelectedListener(
        listener: AdapterView.OnItemSelectedListener?
    ): ZMAutoDismissAlertDialogBuilder {
        return super.setOnItemSelectedListener(listener) as ZMAutoDismissAlertDialogBuilder
    }

    override fun setItems(
        resId: Int,
        listener: DialogInterface.OnClickListener?
    ): ZMAutoDismissAlertDialogBuilder {
        return super.setItems(resId, listener) as ZMAutoDismissAlertDialogBuilder
    }

    /**
     * Registration happens here and not in the constructor, so a builder that never creates a
     * dialog is never attached to the lifecycle.
     */
    override fun create(): AlertDialog {
        // The builder itself is the observer, and it stays registered on the activity's lifecycle
        // until ON_DESTROY removes it. If create() is called twice, only the dialog from the
        // latest call is stored, so only that one is dismissed on destroy.
        activityRef.get()?.lifecycle?.addObserver(this)
        // The dialog is stored before it is returned. A destroy event that comes after this call
        // can then find it. The caller still decides when to call show().
        return super.create().also {
            dialog = it
        }
    }

    /**
     * The source argument is ignored. The code acts only on ON_DESTROY, and every other event
     * passes through without effect.
     */
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        if (event == Lifecycle.Event.ON_DESTROY) {
            // Dismissal happens only when the dialog is showing. A dialog that was never shown, or
            // that the user already closed, is left alone. A null dialog, which can happen if
            // create() never ran, is skipped by the safe call.
            dialog?.takeIf { it.isShowing }?.dismiss()
            // Removing the observer here means the builder receives no more events after
            // destruction. If the weak reference has already been cleared, this call is skipped.
            activityRef.get()?.lifecycle?.removeObserver(this)
        }
    }

}
