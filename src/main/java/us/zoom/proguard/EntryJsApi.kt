package us.zoom.proguard

import android.util.Base64
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import org.json.JSONException
import org.json.JSONObject
import us.zoom.hybrid.safeweb.ZmJsClient
import us.zoom.hybrid.safeweb.data.ZmJsRequest
import us.zoom.zapp.onzoom.common.ZEJsApiRegister

/** The answer to a page's call: its result code and data. */
class JsResponse private constructor(val resultCode: Int, val data: String?) {
    class Builder {
        private var resultCode = 0
        private var data: String? = null

        fun setResultCode(resultCode: Int) = apply { this.resultCode = resultCode }

        fun setData(data: String?) = apply { this.data = data }

        fun build() = JsResponse(resultCode, data)
    }
}

/** Takes a page's JS call and answers it. */
fun interface JsSinker {
    fun sinkJs(jsRequest: ZmJsRequest): JsResponse
}

/** Handles a JS call by the API's name and its message. */
fun interface JsApiHandler {
    fun handle(apiName: String, jsCallMsg: String): JsResponse
}

/**
 * The events page's JS APIs: a call goes to the API that ZEJsApiRegister registers under its name
 * (404 for an unknown name, 400 for a message that is not JSON).
 */
class JsApiViewModel : ViewModel(), JsApiHandler {
    override fun handle(apiName: String, jsCallMsg: String): JsResponse {
        val api = ZEJsApiRegister.find(apiName) ?: return JsResponse.Builder().setResultCode(404).build()
        return try {
            api.jsApi.handle(JSONObject(jsCallMsg))
        } catch (e: JSONException) {
            JsResponse.Builder().setResultCode(400).build()
        }
    }
}

/** A value sent for one web view, by its id. */
class WebViewScoped<T>(val webViewId: String, val data: T)

/** Passes on only the values sent for its own web view. */
class WebViewScopedObserver<T>(private val webViewId: String, private val observer: Observer<T>) :
    Observer<WebViewScoped<T>> {
    override fun onChanged(value: WebViewScoped<T>) {
        if (value.webViewId == webViewId) observer.onChanged(value.data)
    }
}

/** Encodes a message for the page's script: Base64 of its UTF-8 bytes, so it needs no quoting. */
object JsMessageEncoder {
    fun encode(message: String): String = Base64.encodeToString(message.toByteArray(Charsets.UTF_8), Base64.NO_WRAP)
}

/** Builds the events page's JS client: the page's calls go to the sinker. */
object JsClientFactory {
    const val BRIDGE_NAME = "ZEJsBridge"

    @JvmStatic fun newBuilder() = Builder()

    class Builder {
        private var sinker: JsSinker? = null

        fun setJsSinker(sinker: JsSinker) = apply { this.sinker = sinker }

        fun setFragment(fragment: androidx.fragment.app.Fragment) = this

        fun build(): ZmJsClient = ZmJsClient(BRIDGE_NAME).also { it.sinker = sinker }
    }
}
