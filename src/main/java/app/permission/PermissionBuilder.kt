package app.permission

import com.github.florent37.runtimepermission.PermissionResult
import com.github.florent37.runtimepermission.RuntimePermission
import com.github.florent37.runtimepermission.callbacks.ResponseCallback

class PermissionBuilder(private val runtimePermission: RuntimePermission) {
    init {
        // Runs as soon as the builder exists, before any listener from onDenied is registered.
        runtimePermission.ask()
    }

    fun onDenied(block: (PermissionResult) -> Unit): PermissionBuilder {
        runtimePermission.onResponse(AcceptedListener(block))
        // Returns the same builder so calls can be chained.
        return this
    }

    private class AcceptedListener(private val block: (PermissionResult) -> Unit) : ResponseCallback {
        override fun onResponse(c: PermissionResult?) {
            // A null result throws here, and the block runs only when something was denied.
            if (!c!!.hasDenied() && !c.hasForeverDenied()) return
            block(c)
        }
    }
}
