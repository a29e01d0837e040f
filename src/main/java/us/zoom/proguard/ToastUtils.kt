package us.zoom.proguard

import android.widget.Toast
import us.zoom.libtools.ZmBaseApplication

/** Shows a short message over the app, once an activity has started the process. */
object ToastUtils {
    @JvmStatic fun show(resId: Int, duration: Int) {
        ZmBaseApplication.a()?.let { Toast.makeText(it, resId, duration).show() }
    }
}
