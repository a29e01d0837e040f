package us.zoom.libtools

import android.content.Context

/** The application context, kept by the first activity of the process. */
object ZmBaseApplication {
    internal var context: Context? = null

    @JvmStatic fun a(): Context? = context
}
