// Stand-in for the hybrid web SDK's JS client (the maker's SDK is not served): it puts a bridge
// object into a web view under a name the page's scripts call, loads the page, and hands each
// answer back to the script callback that waits for it.
package us.zoom.hybrid.safeweb

import android.annotation.SuppressLint
import android.webkit.WebView
import org.json.JSONObject

class ZmJsClient(private val bridgeName: String) {
    @SuppressLint("JavascriptInterface")
    fun attach(webView: WebView, bridge: Any) {
        webView.addJavascriptInterface(bridge, bridgeName)
    }

    fun load(webView: WebView, url: String) {
        webView.loadUrl(url)
    }

    /** Answers a script's call: its callback gets the answer's JSON. */
    fun respond(webView: WebView, callbackId: String?, answer: String) {
        if (callbackId == null) return
        webView.evaluateJavascript("window.$bridgeName.onResponse(${JSONObject.quote(callbackId)}, $answer)", null)
    }
}
