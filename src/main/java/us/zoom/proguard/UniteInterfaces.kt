package us.zoom.proguard

import android.webkit.WebView
import android.webkit.WebViewClient

/** Where a page's downloads go: a translated file's full path and the default folder. */
interface DownloadPathProvider {
    fun getTranslateFullPath(fileName: String?): String?
    fun getDefaultDownloadPath(): String?
}

/** Told when its page pauses. */
interface IPauseAware {
    fun onPause()
}

/** Decides which JS functions a page may call. */
interface PermissionProvider {
    fun isGranted(funcName: String, pageUrl: String?): Boolean
}

/** The web view client of a unite page, told of its loading progress too. */
abstract class IZmSafeWebViewClient : WebViewClient() {
    open fun onProgressChanged(webView: WebView, newProgress: Int) {}
}
