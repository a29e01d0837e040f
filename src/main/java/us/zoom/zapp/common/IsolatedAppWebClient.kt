/*
 * Web view client for an isolated app that first reports page, progress and error callbacks to the
 * listeners the helper returns for the app, then forwards them to the inherited delegate when
 * delegateEnabled is true. Render-process loss goes to the app's render guard first, and every
 * resource request goes through the app's interceptor, which receives a fallback that answers
 * null.
 */
package us.zoom.zapp.common

import android.graphics.Bitmap
import android.net.http.SslError
import android.webkit.RenderProcessGoneDetail
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import us.zoom.proguard.IsolatedAppHelper
import us.zoom.proguard.SafeWebViewClient

class IsolatedAppWebClient @JvmOverloads constructor(
    private val app: IsolatedApp,
    private var delegateEnabled: Boolean = true
) : SafeWebViewClient() {

    override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
        IsolatedAppHelper.pageListener(app).onPageStarted(view, url, favicon)
        IsolatedAppHelper.resourceListener(app).onPageStartedTrack(view, url)
        if (delegateEnabled) delegate?.onPageStarted(view, url, favicon)
    }

    override fun onPageFinished(view: WebView, url: String) {
        IsolatedAppHelper.pageListener(app).onPageFinished(view, url)
        IsolatedAppHelper.resourceListener(app).onPageFinishedTrack(view, url)
        if (delegateEnabled) delegate?.onPageFinished(view, url)
    }

    override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
        IsolatedAppHelper.resourceListener(app).onReceivedError(view, request, error)
        if (delegateEnabled) delegate?.onReceivedError(view, request, error)
    }

    override fun onReceivedHttpError(
        view: WebView?, request: WebResourceRequest?, errorResponse: WebResourceResponse?
    ) {
        IsolatedAppHelper.resourceListener(app).onReceivedHttpError(view, request, errorResponse)
        if (delegateEnabled) delegate?.onReceivedHttpError(view, request, errorResponse)
    }

    override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
        IsolatedAppHelper.resourceListener(app).onReceivedSslError(view, handler, error)
        if (delegateEnabled) delegate?.onReceivedSslError(view, handler, error)
    }

    override fun onRenderProcessGone(view: WebView, detail: RenderProcessGoneDetail): Boolean {
        // A handled loss returns true at once; otherwise the delegate decides, without a
        // delegateEnabled check, and false is returned when there is no delegate.
        if (IsolatedAppHelper.renderGuard(app).handleRenderGone(view, detail)) {
            return true
        }
        return delegate?.onRenderProcessGone(view, detail) ?: false
    }

    override fun onProgressChanged(view: WebView, newProgress: Int) {
        IsolatedAppHelper.pageListener(app).onProgressChanged(view, newProgress)
        if (delegateEnabled) delegate?.onProgressChanged(view, newProgress)
    }

    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
        // false lets the web view load the URL itself, which is the result when delegation is off
        // or no delegate is set.
        return if (delegateEnabled) delegate?.shouldOverrideUrlLoading(view, request) ?: false else false
    }

    override fun shouldInterceptRequest(view: WebView, request: WebResourceRequest): WebResourceResponse? {
        // Only the interceptor decides here; the delegate is not consulted for requests.
        return IsolatedAppHelper.interceptor(app).shouldInterceptRequest(
            callSuper = { shouldInterceptRequestSuper(view, request) },
            view = view,
            request = request
        )
    }

    /**
     * 作为 callSuper 传给拦截器，始终返回 null
     */
    private fun shouldInterceptRequestSuper(view: WebView, request: WebResourceRequest): WebResourceResponse? {
        // null tells the web view to load the request normally, so an interceptor that falls back
        // to callSuper leaves the request untouched.
        return null
    }
}
