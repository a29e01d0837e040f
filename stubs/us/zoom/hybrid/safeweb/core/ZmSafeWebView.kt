// Stand-in for the hybrid web SDK's safe web view (the maker's SDK is not served): a WebView with
// JavaScript on that keeps an ancestor of a given class (such as a pull-to-refresh layout) from
// taking the touches that scroll the page, and that cleans itself up when done. Its builder params
// put a JS client's bridge in and hand the page's events (progress, load finished, renderer gone,
// links) to a callback.
package us.zoom.hybrid.safeweb.core

import android.annotation.SuppressLint
import android.content.Context
import android.view.MotionEvent
import android.webkit.RenderProcessGoneDetail
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import us.zoom.hybrid.safeweb.ZmJsClient
import us.zoom.proguard.WebViewCallback

@SuppressLint("SetJavaScriptEnabled", "ViewConstructor")
open class ZmSafeWebView(context: Context) : WebView(context) {
    /** The id that scopes this web view's JS calls. */
    val webViewId: String = java.util.UUID.randomUUID().toString()
    val builderParams = BuilderParams()

    inner class BuilderParams {
        fun setJsClient(client: ZmJsClient?) {
            client?.attachSinker(this@ZmSafeWebView, webViewId)
        }

        fun setWebViewCallback(callback: WebViewCallback?) {
            webViewClient = object : WebViewClient() {
                override fun onPageFinished(view: WebView, url: String) {
                    callback?.onPageFinished(view, url)
                }

                override fun onRenderProcessGone(view: WebView, detail: RenderProcessGoneDetail): Boolean =
                    callback?.onRenderProcessGone(view, detail) ?: false

                override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean =
                    callback?.handleUrlOverride(view, request.url.toString()) ?: false
            }
            webChromeClient = object : WebChromeClient() {
                override fun onProgressChanged(view: WebView, newProgress: Int) {
                    callback?.onProgressChanged(view, newProgress)
                }
            }
        }
    }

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
