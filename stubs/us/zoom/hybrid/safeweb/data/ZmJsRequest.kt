// Stand-in for the hybrid web SDK's JS request (the maker's SDK is not served): one call from a
// page's script, read from the JSON message {"funcName", "params", "callbackId"} it posts.
package us.zoom.hybrid.safeweb.data

import org.json.JSONException
import org.json.JSONObject

class ZmJsRequest @JvmOverloads constructor(
    val funcName: String,
    val params: JSONObject,
    val callbackId: String?,
    /** The URL of the page that called, and the call's whole message, where the client knows them. */
    val currentUrl: String? = null,
    val jsCallMessage: String? = null,
) {
    val apiName: String get() = funcName

    companion object {
        /** The request in a message; null when the message isn't one. */
        @JvmStatic
        fun parse(message: String): ZmJsRequest? = try {
            val json = JSONObject(message)
            val func = json.optString("funcName")
            if (func.isEmpty()) null
            else ZmJsRequest(func, json.optJSONObject("params") ?: JSONObject(), json.optString("callbackId").ifEmpty { null })
        } catch (e: JSONException) {
            null
        }
    }
}
