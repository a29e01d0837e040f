package app.realtime

import android.webkit.WebView
import kotlinx.serialization.json.JsonElement
import plugin.realtime.RealtimePlugin

/**
 * The web view a plugin runs in (PluginWebView on Android).
 */
interface WebViewController {
    fun getWebView(): WebView

    fun detachListener()

    fun attachPlugin(rtkPlugin: RealtimePlugin)

    fun postMessage(payload: JsonElement)

    fun setListener(listener: MessageListener)

    fun loadUrl(url: String)
}
