/*
 * Wraps one plugin's state and its web view. The host meeting and file sink are attached through
 * setters and dropped by release, and requests from the plugin page reach them through
 * messageListener on the scope. Activation and deactivation check the preset permissions, then ask
 * the host asynchronously. The view is built lazily, kept under one key, loaded with the model's
 * URL and torn down in unload after the model closes.
 */
package plugin.realtime

import android.webkit.WebView
import app.meeting3.Result
import app.preset.PluginPermissions
import app.realtime.MessageListener
import app.realtime.PlatformUtilsProvider
import app.realtime.WebViewController
import network.models.PluginConfig
import observability.MeetingLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonObject

class RealtimePlugin(
    val id: String,
    val name: String,
    val description: String,
    val picture: String,
    val enabled: Boolean,
    val persistent: Boolean,
    val baseURL: String,
    val config: PluginConfig,

    private val webViewProvider: PlatformUtilsProvider,
    private val pluginModel: PluginModel,

    private val scope: CoroutineScope,
    private val selfPluginsPermissions: PluginPermissions

) {
    /**
     * Null until setHostMeeting is called and again after release, so host calls made while it is
     * unset do nothing.
     */
    private var hostMeeting: RealtimePluginHost? = null
    private var fileProvider: PluginEventSink? = null
    private val views = linkedMapOf<String, WebViewController>()

    private fun getView(): WebViewController? {
        return views[DEFAULT]
    }

    private fun removeDefaultView() {
        views.remove(DEFAULT)
    }

    /**
     * Returns an error only when the preset forbids launching; otherwise it returns null at once,
     * before the host has acted, because activation runs in a launched coroutine.
     */
    fun activate(): PluginError? {
        if (!selfPluginsPermissions.canLaunch) {
            MeetingLogger.info("RealtimeKitPlugin.activate::permission denied")
            return PluginError.Error(
                "User does have permission to launch plugins. Please allow it in the user’s preset."
            )
        }
        scope.launch {
            hostMeeting?.activatePlugin(id, persistent)
        }
        return null
    }

    fun release() {
        hostMeeting = null
        fileProvider = null
    }

    fun deactivate(): PluginError? {
        if (!selfPluginsPermissions.canClose) {
            MeetingLogger.info("RealtimeKitPlugin.deactivate::permission denied")
            return PluginError.Error(
                "User does have permission to close plugins. Please allow it in the user’s preset."
            )
        }
        scope.launch {
            hostMeeting?.deactivatePlugin(id)
        }
        return null
    }

    /**
     * Closes the model first and returns its result; the view is then blanked, unhooked and
     * dropped, so a later getWebView builds a fresh one.
     */
    suspend fun unload(): Result {
        val result = pluginModel.close()
        // The page is cleared on the main thread before the view is released
        withContext(Dispatchers.Main) {
            getView()?.loadUrl("about:blank")
        }
        getView()?.detachListener()
        removeDefaultView()

        return result
    }

    suspend fun requestPluginData(action: String): Result {
        return pluginModel.requestData(action)
    }

    val pluginId: String get() = id

    /** The plugin's view, in the property form the grid reads. */
    val webView: WebView? @JvmName("pluginWebView") get() = getWebView()

    /** Who enabled the plugin: the initiator given at registration (the event's enabledBy). */
    val enabledBy: String? get() = getSourceUrl()

    fun getSourceUrl(): String? {
        return pluginModel.sourceUrl()
    }

    /**
     * Sends page messages to the host as a PluginMessage, and sends file-provider requests to the
     * sink with this plugin, each in a new coroutine.
     */
    private val messageListener = object : MessageListener {
        override fun onMessage(message: JsonObject) {
            scope.launch {
                hostMeeting?.onPluginMessage(id, PluginMessage(message))
            }
        }

        override fun onFileProviderRequest() {
            scope.launch {
                fileProvider?.updatePlugin(this@RealtimePlugin)
            }
        }
    }

    /**
     * Returns null while the model reports the plugin unavailable; otherwise the first call
     * creates and wires the controller, loads the model URL if there is one and caches it under
     * DEFAULT for reuse.
     */
    fun getWebView(): WebView? {
        if (!isAvailable()) {
            return null
        }

        var view = getView()
        if (view == null) {
            val newView = webViewProvider.createWebViewController()
            MeetingLogger.debug("RealtimeKitPlugin::setPlugin::$name::${config.accessControl}")
            newView.attachPlugin(this)
            newView.setListener(messageListener)
            pluginModel.url()?.let {
                newView.loadUrl(it)
            }
            views[DEFAULT] = newView
            view = newView
        }
        return view.getWebView()
    }

    fun isAvailable(): Boolean {
        return pluginModel.isAvailable()
    }

    /**
     * NOT_AVAILABLE is reported synchronously; otherwise the event is built in the background, and
     * nothing is sent when the model returns null for it.
     */
    fun sendEvent(eventName: String, message: Any?): PluginError? {
        if (!isAvailable()) {
            return PluginError.State.NOT_AVAILABLE
        }

        scope.launch {
            val event = pluginModel.event(eventName, message) ?: return@launch
            sendMessage(event)
        }
        return null
    }

    fun setFileProvider(fileProvider: PluginEventSink) {
        this.fileProvider = fileProvider
    }

    fun setHostMeeting(hostMeeting: RealtimePluginHost) {
        this.hostMeeting = hostMeeting
    }

    fun sendMessage(message: PluginMessage) {
        // The post runs on Dispatchers.Main; if no view exists yet, the message is discarded.
        scope.launch(Dispatchers.Main) {
            getView()?.postMessage(message.payload)
        }
    }

    companion object {
        private const val DEFAULT: String = "default"
    }
}
