/*
 * Callable that hides the full-screen dialog by writing false into the shared state.
 */
package us.zoom.prism.compose.widgets.dialog

import androidx.compose.runtime.MutableState

internal class PreviewFullScreenDialogDismissAction(
    private val showDialog: MutableState<Boolean>,
) : Function0<Unit> {
    override fun invoke() {
        showDialog.value = false
    }
}
