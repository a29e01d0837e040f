/*
 * Adapts a Kotlin lambda to the library's accepted callback; a null result throws before the block
 * runs.
 */
package app.permission

import com.github.florent37.runtimepermission.PermissionResult
import com.github.florent37.runtimepermission.callbacks.AcceptedCallback

internal class ResultCallback(private val block: (PermissionResult) -> Unit) : AcceptedCallback {
    override fun onAccepted(c: PermissionResult?) {
        block(c!!)
    }
}
