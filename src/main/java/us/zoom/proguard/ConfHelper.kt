package us.zoom.proguard

import android.app.Activity

/** Meeting helpers; this program has no meeting activity. */
class ConfHelper private constructor() {
    val confActivityImplClass: Class<out Activity>? = null

    companion object {
        private val instance = ConfHelper()
        @JvmStatic fun getInstance() = instance
    }
}
