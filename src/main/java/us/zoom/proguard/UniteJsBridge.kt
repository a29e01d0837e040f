package us.zoom.proguard

import android.webkit.JavascriptInterface
import org.json.JSONObject
import us.zoom.hybrid.safeweb.core.ZmSafeWebView
import us.zoom.hybrid.safeweb.data.ZmJsRequest
import us.zoom.unite.logic.IUniteLogic

/**
 * What a unite page's scripts call: postMessage(json) with a function name, its parameters and a
 * callback id. The call is handled on the main thread by the page's logic, and the answer goes back
 * to the script's callback.
 */
class UniteJsBridge {
    /** A call's answer: 0 for done, else why not; data is what the call gives back. */
    class JsResponse @JvmOverloads constructor(val resultCode: Int, val data: JSONObject? = null) {
        fun toJson(): String = JSONObject().put("resultCode", resultCode).put("data", data ?: JSONObject()).toString()

        companion object {
            const val OK = 0
            const val BAD_REQUEST = 400
            const val DENIED = 403
            const val NOT_FOUND = 404
        }
    }

    private var logic: IUniteLogic? = null
    private var webView: ZmSafeWebView? = null

    fun bind(logic: IUniteLogic, webView: ZmSafeWebView) {
        this.logic = logic
        this.webView = webView
    }

    @JavascriptInterface
    fun postMessage(message: String) {
        val view = webView ?: return
        view.post {
            val logic = logic ?: return@post
            val request = ZmJsRequest.parse(message)
            val response = request?.let { logic.handleJsRequest(it) } ?: JsResponse(JsResponse.BAD_REQUEST)
            logic.getJsClient().respond(view, request?.callbackId, response.toJson())
        }
    }
}
