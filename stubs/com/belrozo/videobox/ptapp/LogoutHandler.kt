// Stand-in for the PT app core's sign-out (the native sign-in service is not available):
// there is no session to end, so it reports the finished logout (PT app event 1) at once.
package com.belrozo.videobox.ptapp

import android.app.Activity

class LogoutHandler private constructor() {
    fun startLogout(activity: Activity?, onStarted: () -> Unit, reason: Int) {
        onStarted()
        PTUI.getInstance().dispatchPTAppEvent(1, 0)
    }

    companion object {
        private val instance = LogoutHandler()
        @JvmStatic fun getInstance() = instance
    }
}
