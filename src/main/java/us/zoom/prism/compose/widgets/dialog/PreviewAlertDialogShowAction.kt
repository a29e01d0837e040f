package us.zoom.prism.compose.widgets.dialog

import c0.MutableStateHolder

/**
 * Shows the dialog by setting the shared holder to true.
 */
internal class PreviewAlertDialogShowAction(
    private val showDialog: MutableStateHolder<Boolean>,
) : Function0<Unit> {
    override fun invoke() {
        showDialog.value = true
    }
}
