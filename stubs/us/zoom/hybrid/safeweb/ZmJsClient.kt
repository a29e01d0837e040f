// Stand-in for the hybrid web SDK's JS client (the maker's SDK is not served): it puts a bridge
// object into a web view under a name the page's scripts call, loads the page, and hands each
// answer back to the script callback that waits for it. With a sinker, the client puts in its own
// bridge: each posted message, with the page's URL and the web view's id, goes to the sinker, and
// its answer back to the script.
package us.zoom.hybrid.safeweb

import android.annotation.SuppressLint
import android.webkit.JavascriptInterface
import android.webkit.WebView
import org.json.JSONException
import org.json.JSONObject
import us.zoom.hybrid.safeweb.data.ZmJsRequest
import us.zoom.proguard.JsResponse
import us.zoom.proguard.JsSinker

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

    var sinker: JsSinker? = null

    /** Puts the sinker's bridge into the web view; its calls carry [webViewId]. */
    @SuppressLint("JavascriptInterface")
    fun attachSinker(webView: WebView, webViewId: String) {
        val sinker = sinker ?: return
        webView.addJavascriptInterface(object {
            @JavascriptInterface
            fun postMessage(message: String) {
                val json = try { JSONObject(message) } catch (e: JSONException) { null }
                val request = json?.let { ZmJsRequest.parse(message) }
                val response = if (json == null || request == null) {
                    JsResponse.Builder().setResultCode(400).build()
                } else {
                    json.put("webViewId", webViewId)
                    sinker.sinkJs(ZmJsRequest(request.funcName, request.params, request.callbackId, webView.url, json.toString()))
                }
                respond(webView, request?.callbackId, JSONObject().put("resultCode", response.resultCode).put("data", response.data).toString())
            }
        }, bridgeName)
    }

    /** Sends the page a message of the app's own (not an answer to a call). */
    fun sendResponse(webView: WebView?, response: JsResponse) {
        webView?.evaluateJavascript("window.$bridgeName.onNotify(${JSONObject.quote(response.data ?: "")})", null)
    }
}
