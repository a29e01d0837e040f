/*
 * Selection callback that receives an item index and ignores it entirely.
 */
package us.zoom.prism.compose.widgets.dialog

internal object PreviewSingleSelectAlertDialogSelectAction : Function1<Int, Unit> {
    override fun invoke(index: Int) {}
}
