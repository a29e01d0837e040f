/*
 * Base fragment that hosts an IsolatedApp found by service id: onCreate resolves the app instance,
 * looks the app up in its appManager under the ARGS_KEY_SERVICE_ID argument and attaches itself.
 * Once the view exists it reads the app's web view, which may create it, puts it into the
 * subclass's anchor container and notifies the app. Start, resume, pause, stop, hidden changes and
 * destroy are forwarded to the app so its own lifecycle follows the fragment's.
 */
package us.zoom.zapp.common

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import us.zoom.hybrid.safeweb.core.ZmSafeWebView
import us.zoom.proguard.DebugLog
import us.zoom.proguard.ErrorLog
import us.zoom.uicommon.fragment.ZMILazyLoadFragment

abstract class IsolatedAppFragment : ZMILazyLoadFragment() {

    companion object {
        const val ARGS_KEY_SERVICE_ID = "service.id"
        const val ARGS_KEY_APP_INST = "app.inst"
        private const val TAG = "IsolatedAppFragment"
    }

    open lateinit var app: IsolatedApp

    abstract fun zappAppInst(): IsolatedAppInst?

    fun zappAppInst(bundle: Bundle?): IsolatedAppInst {
        if (bundle == null) {
            ErrorLog.report("app fragment must have zappAppInst, but arguments is null")
            return IsolatedAppInst.PT_INST
        }
        val appInstName = bundle.getString(ARGS_KEY_APP_INST) ?: run {
            ErrorLog.report("app fragment must have zappAppInst, but it don't exist in arguments")
            "PT_INST"
        }
        return IsolatedAppInst.valueOf(appInstName)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val serviceId = arguments?.getString(ARGS_KEY_SERVICE_ID)
        if (serviceId == null) {
            ErrorLog.report("app fragment must have a service id")
            return
        }
        // The subclass's answer wins; arguments are consulted only when it returns null.
        val appInst = zappAppInst() ?: zappAppInst(arguments)
        val app = appInst.appManager.find(serviceId)
        if (app == null) {
            ErrorLog.report("app($serviceId) is not found!")
            return
        }
        this.app = app
        this.app.attachFragment(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // detachFragment ignores this call if a newer fragment has already attached to the same
        // app.
        app.detachFragment(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Reading app.webView creates the view on first use.
        val webView = app.webView
        if (webView != null) {
            attachWebView(webView)
            app.onWebViewReady(webView)
        } else {
            DebugLog.e(TAG, "insertWebViewLayout: webview is null")
        }
    }

    abstract fun findWebviewAnchorParentView(): ViewGroup?

    internal fun attachWebView(webView: ZmSafeWebView) {
        val anchorParentView = findWebviewAnchorParentView()
        anchorParentView?.removeAllViews()
        val layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        )
        anchorParentView?.addView(webView, layoutParams)
        anchorParentView?.run {
            DebugLog.e(TAG, "webView attached: $webView")
        }
        webView.setRequestDisallowInterceptTouchEventOfView(SwipeRefreshLayout::class.java)
    }

    override fun lazyLoadData() {
        // do nothing
    }

    override fun onStart() {
        super.onStart()
        app.onStart()
    }

    override fun onResume() {
        super.onResume()
        app.onResume()
    }

    override fun onPause() {
        super.onPause()
        app.onPause()
    }

    override fun onStop() {
        super.onStop()
        app.onStop()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // hidden is inverted: a hidden fragment reports visible = false, which hides the wrapper.
        app.onVisibilityChanged(!hidden)
    }
}
