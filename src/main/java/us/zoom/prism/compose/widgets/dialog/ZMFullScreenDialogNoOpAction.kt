/*
 * One shared callback instance that does nothing when it is invoked.
 */
package us.zoom.prism.compose.widgets.dialog

internal object ZMFullScreenDialogNoOpAction : Function0<Unit> {
    override fun invoke() {}
}
