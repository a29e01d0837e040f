/*
 * Keeps every supplied plugin in a registry keyed by id, plus a separate map of the active ones,
 * and reports changes to its listeners and to Flutter. Subclasses decide how activation,
 * deactivation and the start-up load work, then call registerPlugin and unregisterPlugin.
 * registerPlugin moves a plugin into the active map once its data request succeeds.
 * unregisterPlugin takes it out once unload succeeds. The public suspend entry points switch to
 * the scope's coroutine context before touching plugins.
 */
package plugin.realtime

import app.meeting2.BaseController
import app.meeting2.FlutterNotifier
import app.meeting2.MeetingEvent
import app.meeting3.JsonConverter
import app.meeting3.Result
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import observability.MeetingLogger

abstract class RealtimePluginHost(
    protected val scope: CoroutineScope,
    protected val pluginsInternalRoomJoinListenerStore: PluginStore,
    private val flutterNotifier: FlutterNotifier,
    plugins: List<RealtimePlugin>
) : BaseController<PluginListener>(),
    PluginRegistry,
    PluginEventSink,
    PluginListener {
    /** The store that tells this host of room joins. */
    protected val pluginStore: PluginStore get() = pluginsInternalRoomJoinListenerStore

    /**
     * Every plugin passed to the constructor, keyed by its id; a later plugin with the same id
     * replaces the earlier one.
     */
    private val _registeredPlugins: MutableMap<String, RealtimePlugin> = mutableMapOf()
    protected val registeredPluginMap get() = _registeredPlugins
    val registeredPluginList get() = _registeredPlugins.values.toList()

    /**
     * Registered plugins whose data request succeeded; in this class only registerPlugin adds to
     * it and only unregisterPlugin removes from it.
     */
    private val _activePlugins = mutableMapOf<String, RealtimePlugin>()
    protected val activePluginMap get() = _activePlugins
    val activePluginList get() = _activePlugins.values.toList()

    init {
        plugins.forEach { plugin ->
            _registeredPlugins[plugin.id] = plugin
            // Each plugin gets this host as both its file provider and its host meeting before any
            // other method can run.
            plugin.setFileProvider(this)
            plugin.setHostMeeting(this)
        }
    }

    // Notifies listeners about the plugin only while it is active.
    override suspend fun updatePlugin(plugin: RealtimePlugin) {
        withContext(scope.coroutineContext) {
            if (activePluginMap.containsKey(plugin.id)) {
                notifyListeners { it.onPluginUpdated(plugin) }
            }
        }
    }

    override suspend fun activatePlugin(pluginId: String, persistent: Boolean): Result {
        return withContext(scope.coroutineContext) {
            setPluginActive(pluginId, persistent)
        }
    }

    protected abstract suspend fun setPluginActive(
        pluginId: String,
        persistent: Boolean
    ): Result

    protected suspend fun unregisterPlugin(pluginId: String) {
        val plugin = _activePlugins[pluginId] ?: return
        // Unknown or inactive ids return at once; if unload does not succeed, the plugin stays
        // active and no one is notified.
        val unloadResult = plugin.unload()
        if (unloadResult !is Result.Success) return

        _activePlugins.remove(plugin.id)
        notifyListeners { it.onPluginClosed(plugin) }
        // Flutter receives a fresh copy of the active list taken after the removal, so the closed
        // plugin is not in it.
        flutterNotifier.sendEvent(MeetingEvent.PluginsChanged(activePluginList.toMutableList()))
    }

    override suspend fun deactivatePlugin(pluginId: String): Result {
        return withContext(scope.coroutineContext) {
            deactivatePluginById(pluginId)
        }
    }

    protected abstract suspend fun deactivatePluginById(pluginId: String): Result

    protected suspend fun registerPlugin(pluginId: String, data: String) {
        val plugin = _registeredPlugins[pluginId] ?: return
        // An unknown id is ignored; a failed data request leaves the plugin inactive with no
        // notification.
        val setPluginResponse = plugin.requestPluginData(data)
        if (setPluginResponse is Result.Success) {
            _activePlugins[plugin.id] = plugin
            notifyListeners { it.onPluginReady(plugin) }
            flutterNotifier.sendEvent(MeetingEvent.PluginsChanged(activePluginList.toMutableList()))
        }
    }

    override fun loadActivePluginsOnStart() {
        // Launched so the room-join callback returns at once; any exception from the subclass load
        // is logged rather than thrown.
        scope.launch {
            try {
                loadActivePlugins()
            } catch (e: Exception) {
                MeetingLogger.errorWithCause("RealtimeKitPlugin::loadActivePlugins::failure", e)
            }
        }
    }

    protected abstract suspend fun loadActivePlugins()

    protected fun sendCustomEventToParent(plugin: RealtimePlugin, eventPayload: JsonObject) {
        // An event with no eventName, or one whose eventName is null or not a plain JSON value, is
        // logged and dropped.
        val eventNameString = (eventPayload["eventName"] as? JsonPrimitive)
            ?.contentOrNull
            ?: run {
                MeetingLogger.error("RealtimeKitPlugin::sendCustomPluginEventToParent::error Event name is null")
                return
            }
        val data = eventPayload["data"]
        // A missing data field still notifies listeners, with null data; a present one is
        // converted below, and a failed conversion is logged and the event dropped.
        if (data == null) {
            notifyListeners { it.onPluginEvent(plugin, eventNameString, null) }
            return
        }

        val builtData = try {
            JsonConverter.toJavaObject(data)
        } catch (e: Exception) {
            MeetingLogger.error("RealtimeKitPlugin::sendCustomPluginEventToParent::error ${e.message}")
            return
        }
        notifyListeners { it.onPluginEvent(plugin, eventNameString, builtData) }
    }

    protected fun routePluginEvent(pluginId: String, payload: JsonObject) {
        // Payloads for plugins that are not active are dropped without logging.
        val plugin = _activePlugins[pluginId] ?: return
        plugin.sendMessage(PluginMessage(payload))
    }

    open suspend fun clearPlugins() {
        withContext(scope.coroutineContext) {
            // Releases every registered plugin, active or not, but leaves both maps and the
            // listeners untouched.
            registeredPluginMap.values.forEach { plugin ->
                plugin.release()
            }
        }
    }
}
