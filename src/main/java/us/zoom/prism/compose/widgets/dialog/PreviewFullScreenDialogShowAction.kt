/*
 * Shows the full-screen dialog by setting the shared MutableState visibility flag to true.
 */
package us.zoom.prism.compose.widgets.dialog

import androidx.compose.runtime.MutableState

internal class PreviewFullScreenDialogShowAction(
    private val showDialog: MutableState<Boolean>,
) : Function0<Unit> {
    override fun invoke() {
        showDialog.value = true
    }
}
