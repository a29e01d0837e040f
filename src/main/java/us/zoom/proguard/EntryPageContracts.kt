package us.zoom.proguard

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.RenderProcessGoneDetail
import android.webkit.WebView

/** The fragment callbacks that an events page hands on to its logic. */
interface FragmentLifecycleCallback {
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)

    fun onPause()

    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray)

    fun onResume()

    /** True when the page used the back press. */
    fun onbackpressed(): Boolean
}

/** An events page that can take the back press. */
interface EntryPage {
    fun onbackpressed(): Boolean
}

/** The views of a page, made and released by its logic. */
interface UiLogic {
    fun createView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View?

    fun release()
}

/** What a page's web view tells its logic. */
interface WebViewCallback {
    fun onProgressChanged(view: WebView, progress: Int) {}

    fun onPageFinished(view: WebView, url: String) {}

    fun onRenderProcessGone(view: WebView, detail: RenderProcessGoneDetail): Boolean = false

    /** True when the logic handled the URL and the web view should not load it. */
    fun handleUrlOverride(view: WebView, url: String): Boolean = false
}
