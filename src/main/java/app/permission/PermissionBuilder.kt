package app.permission

import g7.c_2
import g7.d_2
import h7.b_2

class PermissionBuilder(private val runtimePermission: d_2) {
    init {
        // Runs as soon as the builder exists, before any listener from onAccepted is registered.
        runtimePermission.c()
    }

    fun onAccepted(block: (c_2) -> Unit): PermissionBuilder {
        runtimePermission.i(AcceptedListener(block))
        // Returns the same builder so calls can be chained.
        return this
    }

    private class AcceptedListener(private val block: (c_2) -> Unit) : b_2 {
        override fun a(c: c_2?) {
            // A null result throws here, and the block runs only when d or e is true.
            if (!c!!.d() && !c.e()) return
            block(c)
        }
    }
}
