/*
 * Implements the JS functions a unite page can call, each as an IUniteJsApi that acts through the
 * page's logic and returns a JsResponse code with optional data. Closing dismisses the logic,
 * opening a link starts a browsable VIEW intent, and the clipboard pair reads or writes the system
 * clipboard of the fragment's context.
 */
package us.zoom.proguard

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import org.json.JSONObject
import us.zoom.hybrid.safeweb.data.ZmJsRequest
import us.zoom.unite.logic.UniteLogicBase

/** One JS function that a unite page may call. */
interface IUniteJsApi {
    fun handle(logic: UniteLogicBase<*>, request: ZmJsRequest): UniteJsBridge.JsResponse
}

/** webview.closeWebview: the page's screen closes. */
class CloseWebViewJsApi : IUniteJsApi {
    override fun handle(logic: UniteLogicBase<*>, request: ZmJsRequest): UniteJsBridge.JsResponse {
        logic.dismiss()
        return UniteJsBridge.JsResponse(UniteJsBridge.JsResponse.OK)
    }
}

/** common.openLinkInBrowser {url}: an http(s) link opens in the browser. */
class OpenLinkInBrowserJsApi : IUniteJsApi {
    override fun handle(logic: UniteLogicBase<*>, request: ZmJsRequest): UniteJsBridge.JsResponse {
        val url = Uri.parse(request.params.optString("url"))
        val activity = logic.getFragment()?.activity
        // A detached fragment, or any scheme other than http or https (a file: link, say), gives
        // BAD_REQUEST. A missing url parses to an empty Uri with no scheme, so it is rejected as
        // well.
        if (activity == null || (url.scheme != "http" && url.scheme != "https")) {
            return UniteJsBridge.JsResponse(UniteJsBridge.JsResponse.BAD_REQUEST)
        }
        activity.startActivity(Intent(Intent.ACTION_VIEW, url).addCategory(Intent.CATEGORY_BROWSABLE))
        return UniteJsBridge.JsResponse(UniteJsBridge.JsResponse.OK)
    }
}

/**
 * Null when the logic has no fragment or the fragment has no context; both clipboard calls report
 * that as NOT_FOUND.
 */
private fun clipboardOf(logic: UniteLogicBase<*>): ClipboardManager? =
    logic.getFragment()?.context?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?

/** clipboard.read: gives the clipboard's text, empty when it holds none. */
class ClipboardReadJsApi : IUniteJsApi {
    override fun handle(logic: UniteLogicBase<*>, request: ZmJsRequest): UniteJsBridge.JsResponse {
        val clipboard = clipboardOf(logic) ?: return UniteJsBridge.JsResponse(UniteJsBridge.JsResponse.NOT_FOUND)
        // Only the first item is read. No clip, an empty clip or an item without text all give an
        // empty string.
        val text = clipboard.primaryClip?.takeIf { it.itemCount > 0 }?.getItemAt(0)?.text?.toString().orEmpty()
        return UniteJsBridge.JsResponse(UniteJsBridge.JsResponse.OK, JSONObject().put("text", text))
    }
}

/** clipboard.write {text}: puts the text on the clipboard; a call without text is refused. */
class ClipboardWriteJsApi : IUniteJsApi {
    override fun handle(logic: UniteLogicBase<*>, request: ZmJsRequest): UniteJsBridge.JsResponse {
        val clipboard = clipboardOf(logic) ?: return UniteJsBridge.JsResponse(UniteJsBridge.JsResponse.NOT_FOUND)
        // Checked first because getString throws a JSONException on a missing key.
        if (!request.params.has("text")) return UniteJsBridge.JsResponse(UniteJsBridge.JsResponse.BAD_REQUEST)
        clipboard.setPrimaryClip(ClipData.newPlainText("unite", request.params.getString("text")))
        return UniteJsBridge.JsResponse(UniteJsBridge.JsResponse.OK)
    }
}
