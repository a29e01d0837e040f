package us.zoom.prism.compose.widgets.dialog

import c0.MutableStateHolder

/**
 * Hides the dialog by setting the shared holder to false.
 */
internal class PreviewFullScreenDialogHideAction(
    private val showDialog: MutableStateHolder<Boolean>,
) : Function0<Unit> {
    override fun invoke() {
        showDialog.value = false
    }
}
