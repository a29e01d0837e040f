// Stand-in for the hybrid web SDK's safe web view (the maker's SDK is not served): a WebView with
// JavaScript on that keeps an ancestor of a given class (such as a pull-to-refresh layout) from
// taking the touches that scroll the page, and that cleans itself up when done.
package us.zoom.hybrid.safeweb.core

import android.annotation.SuppressLint
import android.content.Context
import android.view.MotionEvent
import android.webkit.WebView

@SuppressLint("SetJavaScriptEnabled", "ViewConstructor")
class ZmSafeWebView(context: Context) : WebView(context) {
    private var guardedParent: Class<*>? = null

    init {
        settings.javaScriptEnabled = true
    }

    fun setRequestDisallowInterceptTouchEventOfView(parentClass: Class<*>) {
        guardedParent = parentClass
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.actionMasked == MotionEvent.ACTION_DOWN) {
            var p = parent
            while (p != null && guardedParent?.isInstance(p) != true) p = p.parent
            p?.requestDisallowInterceptTouchEvent(true)
        }
        return super.onTouchEvent(event)
    }

    fun cleanup() {
        stopLoading()
        removeAllViews()
        destroy()
    }
}
