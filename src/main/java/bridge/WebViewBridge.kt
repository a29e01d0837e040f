package bridge

import android.webkit.JavascriptInterface
import android.webkit.WebView

/**
 * "WebViewBridge" of the course item's web page: the page reads the item's chat thread and tracking
 * details and hands back the thread it opened.
 */
class WebViewBridge(
    private val webView: WebView,
    private val assetSlug: () -> String,
    private val trackingJson: () -> String,
    private val storeThreadId: (String) -> Unit
) {
    @JavascriptInterface
    fun getAssetSlug() = assetSlug()

    @JavascriptInterface
    fun getTrackingData() = trackingJson()

    @JavascriptInterface
    fun setThreadId(threadId: String) = storeThreadId(threadId)
}
