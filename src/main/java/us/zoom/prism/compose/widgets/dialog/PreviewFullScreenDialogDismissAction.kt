package us.zoom.prism.compose.widgets.dialog

import c0.MutableStateHolder

/**
 * Dismissal also just sets the shared holder to false.
 */
internal class PreviewFullScreenDialogDismissAction(
    private val showDialog: MutableStateHolder<Boolean>,
) : Function0<Unit> {
    override fun invoke() {
        showDialog.value = false
    }
}
