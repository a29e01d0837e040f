/*
 * Connects the plugin repository to the room socket in both directions. At construction it
 * registers one listener per PluginMessageType on the socket event of the same name. Each incoming
 * frame is decoded into a PluginEvent and pushed into one shared flow, which observeEvents hands
 * out. Outgoing calls build a Wire request, encode it and pass it to send with the caller's
 * request id. fetchActivePlugins is the one call here that waits for an answer. Most events carry
 * the frame's message id, which is how a caller ties an answer to its request.
 */
package app.plugin

import com.squareup.wire.Message
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import okio.ByteString.Companion.encodeUtf8
import plugin.ActionCallback
import plugin.ActivePluginsResponse
import plugin.AddPluginRequest
import plugin.DisablePluginForPeersRequest
import plugin.DisablePluginForRoomRequest
import plugin.DisablePluginResponse
import plugin.EnablePluginForPeersRequest
import plugin.EnablePluginResponse
import plugin.PluginEventToPeersRequest
import plugin.PluginEventToRoomRequest
import plugin.PluginIdRequest
import plugin.PluginStoreDeleteKeysRequest
import plugin.PluginStoreDeleteRequest
import plugin.PluginStoreGetKeysRequest
import plugin.PluginStoreInsertKeysRequest
import plugin.PluginStoreResponse
import socket2.EventListener
import socket2.SocketEventName
import socket2.SocketService

/**
 * The plugin socket handler: the room's plugins over the room socket. Requests go out under the
 * plugin's request id; the room's plugin events (a plugin added, removed, enabled or disabled, a
 * custom event, a store's keys written, read or deleted) come back as [PluginEvent]s that carry the
 * id of the request they answer.
 */
class PluginsSocketHandler(private val socketService: SocketService) : PluginRepository {
    /**
     * tryEmit never suspends. When the 64-slot buffer is full because collectors are slow, tryEmit
     * returns false and the event is dropped. With no collector the event is simply lost, because
     * the flow has no replay.
     */
    private val events = MutableSharedFlow<PluginEvent>(extraBufferCapacity = 64)

    init {
        // SocketEventName.valueOf throws IllegalArgumentException for a PluginMessageType name it
        // lacks, so the two enums must keep matching names.
        PluginMessageType.entries.forEach { type ->
            socketService.addListener(SocketEventName.valueOf(type.name).id, object : EventListener {
                override fun onEvent(event: Int, messageId: String?, payload: ByteArray?) {
                    // A null payload is decoded from empty bytes, which Wire reads as a message
                    // with every field at its default. A null from decode emits nothing.
                    decode(type, messageId, payload ?: ByteArray(0))?.let { events.tryEmit(it) }
                }
            })
        }
    }

    override fun observeEvents(): Flow<PluginEvent> = events

    /**
     * Each branch picks the Wire adapter for the frame's type, and only the custom-event branch
     * can return null. ADD_PLUGIN and REMOVE_PLUGIN drop the message id, while all other branches
     * keep it.
     */
    private fun decode(type: PluginMessageType, id: String?, bytes: ByteArray): PluginEvent? = when (type) {
        PluginMessageType.ADD_PLUGIN -> EnablePluginResponse.ADAPTER.decode(bytes).let { PluginEvent.AddPlugin(it.pluginId, it.enabledBy) }
        PluginMessageType.REMOVE_PLUGIN -> DisablePluginResponse.ADAPTER.decode(bytes).let { PluginEvent.RemovePlugin(it.pluginId, it.disabledBy) }
        PluginMessageType.CUSTOM_PLUGIN_EVENT_TO_ROOM, PluginMessageType.CUSTOM_PLUGIN_EVENT_TO_PEERS -> {
            // The room hands on the event as it was sent; only an object is a plugin's event data.
            val event = PluginEventToRoomRequest.ADAPTER.decode(bytes)
            (Json.parseToJsonElement(event.pluginData.utf8()) as? JsonObject)?.let { data ->
                if (type == PluginMessageType.CUSTOM_PLUGIN_EVENT_TO_ROOM) PluginEvent.CustomPluginEventToRoom(id, event.pluginId, data)
                else PluginEvent.CustomPluginEventToPeers(id, event.pluginId, data)
            }
        }
        // The four enable/disable branches reuse the two response messages that ADD_PLUGIN and
        // REMOVE_PLUGIN decode. They differ only in which event they build.
        PluginMessageType.ENABLE_PLUGIN_FOR_ROOM -> EnablePluginResponse.ADAPTER.decode(bytes).let { PluginEvent.EnablePluginForRoom(id, it.pluginId, it.enabledBy) }
        PluginMessageType.DISABLE_PLUGIN_FOR_ROOM -> DisablePluginResponse.ADAPTER.decode(bytes).let { PluginEvent.DisablePluginForRoom(id, it.pluginId, it.disabledBy) }
        PluginMessageType.ENABLE_PLUGIN_FOR_PEERS -> EnablePluginResponse.ADAPTER.decode(bytes).let { PluginEvent.EnablePluginForPeers(id, it.pluginId, it.enabledBy) }
        PluginMessageType.DISABLE_PLUGIN_FOR_PEERS -> DisablePluginResponse.ADAPTER.decode(bytes).let { PluginEvent.DisablePluginForPeers(id, it.pluginId, it.disabledBy) }
        // The three key operations share one response shape, so store builds all three
        // PluginStores the same way.
        PluginMessageType.STORE_INSERT_KEYS -> PluginEvent.StoreInsertKeys(id, store(bytes))
        PluginMessageType.STORE_GET_KEYS -> PluginEvent.StoreGetKeys(id, store(bytes))
        PluginMessageType.STORE_DELETE_KEYS -> PluginEvent.StoreDeleteKeys(id, store(bytes))
        PluginMessageType.STORE_DELETE -> PluginStoreDeleteRequest.ADAPTER.decode(bytes).let { PluginEvent.StoreDelete(id, it.pluginId, it.storeName) }
    }

    /** A store's keys as the room tells them; a key with no value (one that was deleted) has an empty object. */
    private fun store(bytes: ByteArray): PluginStore = PluginStoreResponse.ADAPTER.decode(bytes).let { response ->
        PluginStore(response.pluginId, response.storeName, response.storeItems.map { item ->
            val payload = item.payload.takeIf { it.isNotEmpty() }?.let { Json.parseToJsonElement(it) as? JsonObject }
            // Example: an item with empty payload text, or with JSON that is not an object such as
            // [1], gets an empty JsonObject. Collectors therefore never see a null payload.
            PluginStore.PluginStoreItem(item.timestamp, item.peerId, item.storeKey, payload ?: JsonObject(emptyMap()))
        })
    }

    /**
     * requestId stays null for calls that are not matched to an answer, such as setPluginEnabled
     * and removePlugin.
     */
    private suspend fun send(event: SocketEventName, message: Message<*, *>, requestId: String? = null) =
        socketService.send(event.id, message.encode(), requestId)

    /**
     * The event object is sent as its JSON text in UTF-8 bytes. decode reverses this with utf8 and
     * parseToJsonElement.
     */
    override suspend fun sendPluginEvent(pluginId: String, peerIds: List<String>, eventValue: JsonObject, requestId: String?) =
        send(SocketEventName.CUSTOM_PLUGIN_EVENT_TO_PEERS, PluginEventToPeersRequest(pluginId, peerIds, eventValue.toString().encodeUtf8()), requestId)

    /**
     * Any JsonElement can be sent here. An incoming room event whose data is not an object,
     * though, yields no event in decode.
     */
    override suspend fun sendPluginData(pluginId: String, eventValue: JsonElement, requestId: String?) =
        send(SocketEventName.CUSTOM_PLUGIN_EVENT_TO_ROOM, PluginEventToRoomRequest(pluginId, eventValue.toString().encodeUtf8()), requestId)

    /**
     * Enabling and disabling both go out as ADD_PLUGIN, with the flag carried inside the message.
     */
    override suspend fun setPluginEnabled(pluginId: String, enabled: Boolean) =
        send(SocketEventName.ADD_PLUGIN, AddPluginRequest(pluginId, enabled))

    override suspend fun fetchActivePlugins(): List<PluginRepository.ActivePlugin> {
        // The request has no fields, so an empty payload is sent. The cast throws
        // ClassCastException if the answer is not a byte array.
        val answer = socketService.request(SocketEventName.GET_ACTIVE_PLUGINS.id, ByteArray(0)) as ByteArray
        return ActivePluginsResponse.ADAPTER.decode(answer).plugins.map { PluginRepository.ActivePlugin(it.pluginId, it.enabledBy) }
    }

    override suspend fun deleteStore(pluginId: String, storeName: String, requestId: String?) =
        send(SocketEventName.STORE_DELETE, PluginStoreDeleteRequest(pluginId, storeName), requestId)

    override suspend fun removePlugin(pluginId: String) = send(SocketEventName.REMOVE_PLUGIN, PluginIdRequest(pluginId))

    override suspend fun enablePluginForRoom(pluginId: String, requestId: String?) =
        send(SocketEventName.ENABLE_PLUGIN_FOR_ROOM, PluginIdRequest(pluginId), requestId)

    override suspend fun disablePluginForPeers(pluginId: String, peerIds: List<String>, requestId: String?) =
        send(SocketEventName.DISABLE_PLUGIN_FOR_PEERS, DisablePluginForPeersRequest(pluginId, peerIds), requestId)

    /**
     * Each key becomes an ActionCallback with only its key set. insertStoreKeys also fills the
     * payload.
     */
    override suspend fun getStoreKeys(pluginId: String, storeName: String, keys: List<String>, requestId: String?) =
        send(SocketEventName.STORE_GET_KEYS, PluginStoreGetKeysRequest(pluginId, storeName, keys.map { ActionCallback(it) }), requestId)

    /**
     * A null payload is sent as empty text, which store turns into an empty object when it comes
     * back.
     */
    override suspend fun insertStoreKeys(pluginId: String, storeName: String, entries: List<PluginRepository.PluginStoreKeyEntry>, requestId: String?) =
        send(SocketEventName.STORE_INSERT_KEYS, PluginStoreInsertKeysRequest(pluginId, storeName, entries.map { ActionCallback(it.key, it.payload?.toString() ?: "") }), requestId)

    override suspend fun enablePluginForPeers(pluginId: String, peerIds: List<String>, requestId: String?) =
        send(SocketEventName.ENABLE_PLUGIN_FOR_PEERS, EnablePluginForPeersRequest(pluginId, peerIds), requestId)

    override suspend fun deleteStoreKeys(pluginId: String, storeName: String, keys: List<String>, requestId: String?) =
        send(SocketEventName.STORE_DELETE_KEYS, PluginStoreDeleteKeysRequest(pluginId, storeName, keys.map { ActionCallback(it) }), requestId)

    override suspend fun disablePluginForRoom(pluginId: String, requestId: String?) =
        send(SocketEventName.DISABLE_PLUGIN_FOR_ROOM, DisablePluginForRoomRequest(pluginId), requestId)
}
