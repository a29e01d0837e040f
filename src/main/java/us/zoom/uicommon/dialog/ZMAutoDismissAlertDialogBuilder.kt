package us.zoom.uicommon.dialog

import android.view.View
import android.widget.AdapterView
import android.widget.ListAdapter
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import java.lang.ref.WeakReference
import us.zoom.prism.dialog.ParticipantMetadata
import us.zoom.prism.dialog.TextFieldSize
import us.zoom.prism.dialog.TextFieldStyles
import us.zoom.uicommon.activity.ZMActivity

/**
 * Dialog builder whose created dialog is dismissed automatically
 * when the owning activity is destroyed.
 */
class ZMAutoDismissAlertDialogBuilder(activity: ZMActivity) : TextFieldStyles(activity), LifecycleEventObserver {

    /**
     * Held weakly so that the builder, which the lifecycle references once registered, does not
     * keep the activity alive; get() may return null after collection.
     */
    private val activityRef: WeakReference<ZMActivity> = WeakReference(activity)

    /**
     * Null until a() creates a dialog; afterwards it always holds the latest one.
     */
    private var dialog: TextFieldSize? = null

    /**
     * Each override narrows the return type so chained calls keep this type; the cast throws
     * ClassCastException unless super returns this builder or another instance of it.
     */
    override fun b(resId: Int): ZMAutoDismissAlertDialogBuilder {
        return super.b(resId) as ZMAutoDismissAlertDialogBuilder
    }

    override fun c(
        text: CharSequence?,
        listener: ParticipantMetadata.ButtonListener?
    ): ZMAutoDismissAlertDialogBuilder {
        return super.c(text, listener) as ZMAutoDismissAlertDialogBuilder
    }

    override fun b(text: CharSequence?): ZMAutoDismissAlertDialogBuilder {
        return super.b(text) as ZMAutoDismissAlertDialogBuilder
    }

    override fun b(
        text: CharSequence?,
        listener: ParticipantMetadata.ButtonListener?
    ): ZMAutoDismissAlertDialogBuilder {
        return super.b(text, listener) as ZMAutoDismissAlertDialogBuilder
    }

    override fun b(
        resId: Int,
        listener: ParticipantMetadata.ButtonListener?
    ): ZMAutoDismissAlertDialogBuilder {
        return super.b(resId, listener) as ZMAutoDismissAlertDialogBuilder
    }

    override fun c(
        resId: Int,
        listener: ParticipantMetadata.ButtonListener?
    ): ZMAutoDismissAlertDialogBuilder {
        return super.c(resId, listener) as ZMAutoDismissAlertDialogBuilder
    }

    override fun a(resId: Int): ZMAutoDismissAlertDialogBuilder {
        return super.a(resId) as ZMAutoDismissAlertDialogBuilder
    }

    override fun a(view: View?): ZMAutoDismissAlertDialogBuilder {
        return super.a(view) as ZMAutoDismissAlertDialogBuilder
    }

    override fun c(resId: Int): ZMAutoDismissAlertDialogBuilder {
        return super.c(resId) as ZMAutoDismissAlertDialogBuilder
    }

    override fun a(
        text: CharSequence?,
        listener: ParticipantMetadata.ButtonListener?
    ): ZMAutoDismissAlertDialogBuilder {
        return super.a(text, listener) as ZMAutoDismissAlertDialogBuilder
    }

    override fun a(text: CharSequence?): ZMAutoDismissAlertDialogBuilder {
        return super.a(text) as ZMAutoDismissAlertDialogBuilder
    }

    override fun b(view: View?): ZMAutoDismissAlertDialogBuilder {
        return super.b(view) as ZMAutoDismissAlertDialogBuilder
    }

    override fun a(
        resId: Int,
        listener: ParticipantMetadata.ButtonListener?
    ): ZMAutoDismissAlertDialogBuilder {
        return super.a(resId, listener) as ZMAutoDismissAlertDialogBuilder
    }

    override fun a(cancelable: Boolean): ZMAutoDismissAlertDialogBuilder {
        return super.a(cancelable) as ZMAutoDismissAlertDialogBuilder
    }

    override fun a(
        style: ParticipantMetadata.TextFieldStateDefault?
    ): ZMAutoDismissAlertDialogBuilder {
        return super.a(style) as ZMAutoDismissAlertDialogBuilder
    }

    override fun a(
        style: ParticipantMetadata.TextFieldStateError?
    ): ZMAutoDismissAlertDialogBuilder {
        return super.a(style) as ZMAutoDismissAlertDialogBuilder
    }

    override fun a(
        style: ParticipantMetadata.TextFieldStateFocused?
    ): ZMAutoDismissAlertDialogBuilder {
        return super.a(style) as ZMAutoDismissAlertDialogBuilder
    }

    override fun a(
        texts: Array<out CharSequence?>?,
        listener: ParticipantMetadata.ButtonListener?
    ): ZMAutoDismissAlertDialogBuilder {
        return super.a(texts, listener) as ZMAutoDismissAlertDialogBuilder
    }

    override fun a(
        adapter: ListAdapter?,
        listener: ParticipantMetadata.ButtonListener?
    ): ZMAutoDismissAlertDialogBuilder {
        return super.a(adapter, listener) as ZMAutoDismissAlertDialogBuilder
    }

    override fun a(
        resId: Int,
        checkedItems: BooleanArray?,
        listener: ParticipantMetadata.TextFieldStateDisabled?
    ): ZMAutoDismissAlertDialogBuilder {
        return super.a(resId, checkedItems, listener) as ZMAutoDismissAlertDialogBuilder
    }

    override fun a(
        texts: Array<out CharSequence?>?,
        checkedItems: BooleanArray?,
        listener: ParticipantMetadata.TextFieldStateDisabled?
    ): ZMAutoDismissAlertDialogBuilder {
        return super.a(texts, checkedItems, listener) as ZMAutoDismissAlertDialogBuilder
    }

    override fun a(
        resId: Int,
        index: Int,
        listener: ParticipantMetadata.ButtonListener?
    ): ZMAutoDismissAlertDialogBuilder {
        return super.a(resId, index, listener) as ZMAutoDismissAlertDialogBuilder
    }

    override fun a(
        texts: Array<out CharSequence?>?,
        checkedItem: Int,
        listener: ParticipantMetadata.ButtonListener?
    ): ZMAutoDismissAlertDialogBuilder {
        return super.a(texts, checkedItem, listener) as ZMAutoDismissAlertDialogBuilder
    }

    override fun a(
        adapter: ListAdapter?,
        checkedItem: Int,
        listener: ParticipantMetadata.ButtonListener?
    ): ZMAutoDismissAlertDialogBuilder {
        return super.a(adapter, checkedItem, listener) as ZMAutoDismissAlertDialogBuilder
    }

    override fun a(
        listener: AdapterView.OnItemSelectedListener?
    ): ZMAutoDismissAlertDialogBuilder {
        return super.a(listener) as ZMAutoDismissAlertDialogBuilder
    }

    override fun d(
        resId: Int,
        listener: ParticipantMetadata.ButtonListener?
    ): ZMAutoDismissAlertDialogBuilder {
        return super.d(resId, listener) as ZMAutoDismissAlertDialogBuilder
    }

    override fun a(): TextFieldSize {
        // Registering before the dialog exists is harmless: only ON_DESTROY acts, and it reads
        // dialog as null. If the activity has already been collected, nothing is registered and
        // the dialog is never auto-dismissed.
        activityRef.get()?.lifecycle?.addObserver(this)
        // Calling this again replaces the stored dialog, so only the most recently created one is
        // dismissed on destroy; the lifecycle ignores re-adding the same observer.
        return super.a().also {
            dialog = it
        }
    }

    /**
     * Only ON_DESTROY is handled; every other event is ignored.
     */
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        if (event == Lifecycle.Event.ON_DESTROY) {
            // Only a dialog still showing is dismissed.
            dialog?.takeIf { it.isShowing }?.dismiss()
            // Unregistering drops the lifecycle's reference to this builder and, through it, to
            // the dialog.
            activityRef.get()?.lifecycle?.removeObserver(this)
        }
    }

}
