/*
 * Hosts a plugin page in an RtkPluginWebView and passes JSON messages both ways between the page
 * and the app. Outgoing payloads run as window.postMessage calls. Incoming ones go through a
 * script, injected at each page start, that replaces window.parent.postMessage with a call into
 * the JsBridge registered as WebViewInterface; the bridge parses the text and forwards a JSON
 * object to the current MessageListener. attachPlugin must run before pages load, since it enables
 * JavaScript and registers the bridge, while setListener and detachListener keep the listener here
 * and in the bridge in step.
 */
package app.realtime

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.webkit.JavascriptInterface
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import com.mireto.realtimekit.plugins.RtkPluginWebView
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import plugin.realtime.RealtimePlugin

class PluginWebView(
    private val utilsProvider: PlatformUtilsProvider
) : WebViewController {

    /**
     * The provider's platformUtils must already be initialized, since the activity is read during
     * construction.
     */
    private val rtkWebView = RtkPluginWebView(utilsProvider.platformUtils.activity as Context)
    private val jsBridge = JsBridge()
    private var listener: MessageListener?  = null
    private var fileChooserCallback: ValueCallback<Array<Uri>>? = null


    override fun getWebView(): WebView {
        return rtkWebView
    }

    override fun detachListener() {
        listener = null
        jsBridge.clearListener()
    }

    override fun attachPlugin(
        rtkPlugin: RealtimePlugin
    ) {
        rtkWebView.setPlugin(rtkPlugin)
        configureWebView(rtkWebView)
    }

    override fun postMessage(payload: JsonElement) {
        val script = """
        window.postMessage($payload);
      """
        // The JsonElement's text is valid JavaScript literal syntax, so it is spliced straight
        // into the script; the evaluation result is ignored.
        rtkWebView.evaluateJavascript(script.trimIndent(), null)
    }

    override fun setListener(listener: MessageListener) {
        this.listener=listener
        jsBridge.setListener(listener)
    }


    override fun loadUrl(url: String) {
        rtkWebView.loadUrl(url)
    }

    private class JsBridge {

        private var listener: MessageListener? = null

        @JavascriptInterface
        fun postMessage(messageJson: String) {
            listener?.onMessage(
                Json.Default.parseToJsonElement(
                    messageJson
                ).jsonObject
            )
        }

        fun setListener(listener: MessageListener){
            this.listener=listener
        }

        fun clearListener(){
            this.listener=null
        }
    }

    private fun configureWebView(webView: WebView) {
        with(webView.settings) {
            javaScriptEnabled = true
            domStorageEnabled = true
            databaseEnabled = true
            mediaPlaybackRequiresUserGesture = false
        }

        webView.apply {
            // clearCache(true) also drops disk-cached files, so each configuration starts without
            // stored page resources.
            clearCache(true)
            clearHistory()

            // The name must match WebViewInterface in injectedScript, or page messages never reach
            // the bridge.
            addJavascriptInterface(jsBridge, "WebViewInterface")

            webViewClient = PageLoadClient()
            webChromeClient  = object : WebChromeClient(){
                override fun onShowFileChooser(
                    webView: WebView?,
                    filePathCallback: ValueCallback<Array<Uri>>?,
                    fileChooserParams: FileChooserParams?
                ): Boolean {
                    // Returning true tells WebView the chooser is handled here, so that callback
                    // must be invoked. Nothing here picks a file, so the request is answered as
                    // cancelled; unanswered, it would keep the page waiting and block later ones.
                    fileChooserCallback = filePathCallback
                    listener?.onFileProviderRequest()
                    fileChooserCallback?.onReceiveValue(null)
                    fileChooserCallback = null
                    return true  // We handled it
                }
            }
        }

    }

    class PageLoadClient() : WebViewClient(){
        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            // Injected at the start of every navigation, so each loaded page gets the replacement
            // window.parent.postMessage.
            view?.evaluateJavascript(injectedScript){}
        }
    }

    companion object {
        private val injectedScript = """
        window.parent = {};
        window.parent.postMessage = function(message) {
          var formattedJSON = JSON.stringify(message);
          WebViewInterface.postMessage(formattedJSON);
        };
        """.trimIndent()
    }

}
