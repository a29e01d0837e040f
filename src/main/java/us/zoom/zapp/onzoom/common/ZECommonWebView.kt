/*
 * Wraps the safe web view. initWebView turns on DOM storage, and safeDestroy detaches the view
 * before cleanup.
 */
package us.zoom.zapp.onzoom.common

import android.content.Context
import us.zoom.hybrid.safeweb.core.ZmSafeWebView

/** The events pages' web view. */
class ZECommonWebView(context: Context) : ZmSafeWebView(context) {
    fun initWebView() {
        settings.domStorageEnabled = true
    }

    fun safeDestroy() {
        (parent as? android.view.ViewGroup)?.removeView(this)
        cleanup()
    }
}
