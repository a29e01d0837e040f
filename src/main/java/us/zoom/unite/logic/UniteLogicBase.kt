/*
 * Builds and drives a hybrid web page for a fragment. onCreateView gets the layout from the UI
 * callbacks, creates a ZmSafeWebView, wires it through attachWebView and only then loads the home
 * URL. Events from both web clients go to uiCallbacks, and the page's JS calls come back through
 * the bridge bound here to handleJsRequest. The webView field is the shared state: once release
 * clears it, load, onPause and the resume observer do nothing, and getCurrentUrl returns null.
 */
package us.zoom.unite.logic

import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.RenderProcessGoneDetail
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import us.zoom.hybrid.safeweb.ZmJsClient
import us.zoom.hybrid.safeweb.core.ZmSafeWebView
import us.zoom.hybrid.safeweb.data.ZmJsRequest
import us.zoom.proguard.DownloadPathProvider
import us.zoom.proguard.IUniteUiCallbacks
import us.zoom.proguard.IZmSafeWebViewClient
import us.zoom.proguard.UniteJsBridge
import us.zoom.unite.jsapi.UniteJsApiRegister

/** How a unite page's title is shown. */
interface UniteHeaderController {
    fun title(): String?
}

/**
 * The logic of a unite web page in a fragment: it makes the page's web view inside the UI, loads
 * the home URL, keeps navigation to the allowed URLs (all, when there is no list), and answers the
 * page's JS calls with the functions that UniteJsApiRegister registers, where the permission
 * provider grants them. Without a home URL, a page that needs one shows an error and closes.
 */
abstract class UniteLogicBase<F : Fragment> private constructor(
    @JvmField val fragment: F,
    @JvmField var uiCallbacks: IUniteUiCallbacks?,
    private val failIfNoInitParams: Boolean,
    private val bridge: UniteJsBridge,
) : IUniteLogic {
    /**
     * The public constructors fill in a new UniteJsBridge, and failIfNoInitParams is false unless
     * it is passed.
     */
    constructor(fragment: F, callbacks: IUniteUiCallbacks?) : this(fragment, callbacks, false, UniteJsBridge())
    constructor(fragment: F, callbacks: IUniteUiCallbacks?, failIfNoInitParams: Boolean) :
        this(fragment, callbacks, failIfNoInitParams, UniteJsBridge())
    constructor(fragment: F, callbacks: IUniteUiCallbacks?, bridge: UniteJsBridge) : this(fragment, callbacks, false, bridge)

    private val jsClient = ZmJsClient("UniteJsBridge")
    private var webView: ZmSafeWebView? = null

    init {
        // Resumes the web view on each ON_RESUME, but nothing here pauses it, so the fragment must
        // call onPause itself.
        fragment.lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) webView?.onResume()
        })
    }

    abstract fun getAllowedUrls(): List<String>?
    abstract fun getHomeUrl(): String?
    abstract fun getTitle(): String?
    abstract fun createTitleConfig(): UniteHeaderController?

    fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = uiCallbacks?.onCreateView(inflater, container, savedInstanceState)
        val home = getHomeUrl()
        // Without a home URL and with failIfNoInitParams false, the web view is still created but
        // no page is loaded.
        if (home == null && failIfNoInitParams) {
            showToast(IUniteLogic.ToastType.CREATE_WEBVIEW_ERROR)
            uiCallbacks?.dismiss()
            // The inflated view is returned even on this failure, with no web view attached, so
            // load stays a no-op.
            return view
        }
        val web = ZmSafeWebView(fragment.requireContext())
        // Attaching sets the webView field that load reads, so calling load before this would
        // return early.
        attachWebView(web)
        uiCallbacks?.showWebView(web)
        uiCallbacks?.onWebViewAttached(web)
        home?.let { load(it) }
        return view
    }

    /** Loads a URL in the page, if it is allowed. */
    fun load(url: String) {
        val web = webView ?: return
        // A URL that is not allowed is dropped without any callback.
        if (isAllowed(url)) jsClient.load(web, url)
    }

    private fun isAllowed(url: String): Boolean {
        val allowed = getAllowedUrls() ?: return true
        val host = Uri.parse(url).host
        return allowed.any { Uri.parse(it).host == host }
    }

    override fun attachWebView(webView: ZmSafeWebView) {
        this.webView = webView
        webView.webViewClient = getWebViewClient()
        webView.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                uiCallbacks?.onProgressChanged(view, newProgress)
            }
        }
        // The bridge is bound to this logic and this view before jsClient attaches it to the page.
        bridge.bind(this, webView)
        jsClient.attach(webView, bridge)
    }

    override fun handleJsRequest(request: ZmJsRequest): UniteJsBridge.JsResponse {
        // An unregistered function name gets NOT_FOUND before any permission check. A registered
        // one is checked against the page's current URL and gets DENIED when it is not granted.
        val api = UniteJsApiRegister.getRegister(request.funcName)?.jsApi
            ?: return UniteJsBridge.JsResponse(UniteJsBridge.JsResponse.NOT_FOUND)
        if (!getPermission().isGranted(request.funcName, getCurrentUrl())) {
            return UniteJsBridge.JsResponse(UniteJsBridge.JsResponse.DENIED)
        }
        return api.handle(this, request)
    }

    override fun getJsClient(): ZmJsClient = jsClient

    override fun getDownloadDelegate(): DownloadPathProvider? = null

    override fun getCurrentUrl(): String? = webView?.url

    override fun getWebViewClient(): IZmSafeWebViewClient = object : IZmSafeWebViewClient() {
        override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
            uiCallbacks?.onPageStarted(view, url, favicon)
        }

        override fun onPageFinished(view: WebView, url: String) {
            uiCallbacks?.onPageFinished(view, url)
        }

        override fun onProgressChanged(webView: WebView, newProgress: Int) {
            uiCallbacks?.onProgressChanged(webView, newProgress)
        }

        // Without callbacks this returns false, which tells WebView the loss was not handled, so
        // the platform ends the app.
        override fun onRenderProcessGone(view: WebView, detail: RenderProcessGoneDetail): Boolean =
            uiCallbacks?.onRenderProcessGone(view, detail) ?: false

        // Returning true cancels the navigation, so a link to a host outside the list leaves the
        // current page in place.
        override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean =
            !isAllowed(request.url.toString())
    }

    override fun getFragment(): Fragment = fragment

    override fun onPause() {
        webView?.onPause()
    }

    /** Closes the page's screen as its UI does. */
    fun dismiss() {
        uiCallbacks?.dismiss()
    }

    fun release() {
        webView?.cleanup()
        // Clearing the field after cleanup turns later load, onPause and resume calls into no-ops,
        // and makes getCurrentUrl return null.
        webView = null
    }
}
