/*
 * Bridges a socket-backed plugin repository and the realtime plugin host. Server events from the
 * repository's event flow are wrapped as JSON messages with type, uuid and payload and routed to
 * the plugin with the matching id. Messages sent by plugins are read by their numeric type and
 * then forwarded to the repository, answered locally with meeting or participant data, or sent to
 * chat. Registration state lives in the base class's activePluginMap: add and remove events change
 * it one plugin at a time, and loadActivePlugins brings it in line with the server's list.
 */
package app.plugin

import app.host.RoomHostSession
import app.chat.ChatApi
import app.host.RoomParticipants
import app.meeting2.FlutterNotifier
import app.meeting3.Result
import app.participant2.LocalParticipant
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.addJsonObject
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonObject
import observability.MeetingLogger
import plugin.realtime.HostMessageType
import plugin.realtime.PluginMessage
import plugin.realtime.RealtimePlugin
import plugin.realtime.RealtimePluginHost

/**
 * The scope, listener store, notifier and plugin list go straight to RealtimePluginHost; the other
 * arguments hold meeting identity, the repository, chat access and participant state, which only
 * this subclass reads.
 */
class RtkPlugins(
    private val meetingTitle: String,
    private val meetingId: String,
    private val organizationId: String,
    val pluginsSocketHandler: PluginRepository,
    private val pluginChatSender: ChatApi,
    private val rtkParticipants: RoomParticipants,
    private val selfParticipant: LocalParticipant,
    scope: CoroutineScope,
    pluginsInternalRoomJoinListenerStore: plugin.realtime.PluginStore,
    flutterNotifier: FlutterNotifier,
    plugins: List<RealtimePlugin>,
) : RealtimePluginHost(
    scope,
    pluginsInternalRoomJoinListenerStore,
    flutterNotifier,
    plugins
) {

    init {
        MeetingLogger.debug("RtkPlugins::using socket-service-plugins::")

        // Collection runs in the given scope until that scope is cancelled, and onEach waits for
        // each dispatchEvent to finish, so server events are handled one at a time in arrival
        // order.
        pluginsSocketHandler.observeEvents()
            .onEach { dispatchEvent(it) }
            .launchIn(scope)

        // The host registers itself with the store only after the event collector has been
        // launched.
        pluginsInternalRoomJoinListenerStore.setListener(this)
    }

    /**
     * Each server event becomes a call that changes registration or a message sent to one plugin,
     * and the event's typeId and id are passed through unchanged.
     */
    private suspend fun dispatchEvent(response: PluginEvent) {
        when (response) {
            is PluginEvent.AddPlugin -> enablePluginIfDisabled(response)

            is PluginEvent.RemovePlugin -> handleRemoval(response)

            is PluginEvent.EnablePluginForPeers -> emitEvent(
                response.pluginId,
                response.typeId,
                response.id,
                buildJsonObject {
                    // The enable and disable variants each send one field, naming who made the
                    // change, so the plugin can attribute it.
                    put("enabledBy", response.enabledBy)
                },
            )

            is PluginEvent.EnablePluginForRoom -> emitEvent(
                response.pluginId, response.typeId, response.id,
                buildJsonObject {
                    put("enabledBy", response.enabledBy)
                },
            )

            is PluginEvent.DisablePluginForPeers -> emitEvent(
                response.pluginId,
                response.typeId,
                response.id,
                buildJsonObject {
                    put("disabledBy", response.disabledBy)
                },
            )

            is PluginEvent.DisablePluginForRoom -> emitEvent(
                response.pluginId,
                response.typeId,
                response.id,
                buildJsonObject {
                    put("disabledBy", response.disabledBy)
                },
            )

            is PluginEvent.CustomPluginEventToPeers -> emitEvent(
                response.pluginId,
                response.typeId,
                response.id,
                buildJsonObject {
                    // The plugin data is sent without change under "data", for both the
                    // peer-targeted and the room-wide variant.
                    put("data", response.pluginData)
                },
            )

            is PluginEvent.CustomPluginEventToRoom -> emitEvent(
                response.pluginId,
                response.typeId,
                response.id,
                buildJsonObject {
                    put("data", response.pluginData)
                },
            )
            is PluginEvent.StoreInsertKeys -> emitEvent(
                response.pluginStore.pluginId,
                response.typeId,
                response.id,
                buildJsonObject {
                    // Store events take the plugin id from the nested store object, not from the
                    // event itself.
                    put("storeName", response.pluginStore.storeName)
                    // The reply holds every item in the store, encoded by encodePeers, not just
                    // the keys named in the request.
                    put("storeItems", encodePeers(response.pluginStore))
                },
            )
            is PluginEvent.StoreGetKeys -> emitEvent(
                response.pluginStore.pluginId,
                response.typeId,
                response.id,
                buildJsonObject {
                    put("storeName", response.pluginStore.storeName)
                    put("storeItems", encodePeers(response.pluginStore))
                },
            )

            is PluginEvent.StoreDeleteKeys -> emitEvent(
                response.pluginStore.pluginId,
                response.typeId,
                response.id,
                buildJsonObject {
                    put("storeName", response.pluginStore.storeName)
                    put("storeItems", encodePeers(response.pluginStore))
                },
            )

            is PluginEvent.StoreDelete -> emitEvent(
                response.pluginId,
                response.typeId,
                response.id,
                buildJsonObject {
                    // A whole-store delete carries only the store name and no items.
                    put("storeName", response.storeName)
                },
            )
        }
    }

    /**
     * Registers the plugin if it is unknown, or if it is known but reports that it is not
     * available; a plugin that is already available is left as it is, so a repeated AddPlugin
     * event does not register it again.
     */
    private suspend fun enablePluginIfDisabled(result: PluginEvent.AddPlugin) {
        val currentMap = activePluginMap
        val currentPlugin = currentMap[result.pluginId]
        if (currentPlugin != null) {
            // register again only when the known plugin is not available
            if (!currentPlugin.isAvailable()) {
                registerPlugin(pluginId = result.pluginId, data = result.enabledBy)
            }
        } else {
            registerPlugin(pluginId = result.pluginId, data = result.enabledBy)
        }
    }

    /**
     * Removal always goes to the base class, whether or not the plugin is currently registered.
     */
    private suspend fun handleRemoval(result: PluginEvent.RemovePlugin) {
        unregisterPlugin(pluginId = result.pluginId)
    }

    /**
     * Builds the envelope that plugins receive, {type, uuid, payload}, and hands it to the base
     * class for delivery to pluginId.
     */
    private fun emitEvent(
        pluginId: String,
        typeId: Int,
        requestId: String?,
        payload: JsonObject
    ) {
        val msg = buildJsonObject {
            put("type", typeId)
            // A null requestId is written as JSON null, so the uuid key is always present in the
            // envelope.
            put("uuid", requestId)
            put("payload", payload)
        }
        routePluginEvent(pluginId, msg)
    }

    /**
     * Failures from the repository are logged and returned as Result.Failure, never thrown; the
     * log tags read addPlugin for both the enable and the disable case.
     */
    override suspend fun setPluginActive(pluginId: String, active: Boolean): Result {
        MeetingLogger.info("RtkPlugin::addPlugin::")
        return try {
            pluginsSocketHandler.setPluginEnabled(pluginId, active)
            MeetingLogger.info("RtkPlugin::addPlugin::success")
            Result.Success(Unit)
        } catch (e: Exception) {
            MeetingLogger.errorWithCause("RtkPlugin::addPlugin::failure", e)
            Result.Failure(e)
        }
    }

    /**
     * Uses the same error handling as setPluginActive: any exception becomes Result.Failure.
     */
    override suspend fun deactivatePluginById(pluginId: String): Result {
        MeetingLogger.info("RtkPlugin::removePlugin::")
        return try {
            pluginsSocketHandler.removePlugin(pluginId)
            MeetingLogger.info("RtkPlugin::removePlugin::success")
            Result.Success(Unit)
        } catch (e: Exception) {
            MeetingLogger.errorWithCause("RtkPlugin::removePlugin::failure", e)
            Result.Failure(e)
        }
    }

    /**
     * Runs in the host scope's context. A message without a "type" field is dropped, as is any
     * type id that matches none of the branches. Most branches return without a reply when
     * required fields are missing.
     */
    override suspend fun onPluginMessage(pluginId: String, message: PluginMessage) =
        withContext(scope.coroutineContext) {
            val payload = message.payload
            val typeId: Int? = payload["type"]?.jsonPrimitive?.int
            val uuid: String? = payload["uuid"]?.jsonPrimitive?.content
            val data: JsonElement? = payload["payload"]
            if (typeId == null) {
                return@withContext
            }

            // Room-wide custom events accept any JSON value as data, with no check that it is an
            // object.
            if (typeId == PluginMessageType.CUSTOM_PLUGIN_EVENT_TO_ROOM.id) {
                if (data == null) {
                    return@withContext
                }
                pluginsSocketHandler.sendPluginData(pluginId, data, uuid)
            } else if (typeId == PluginMessageType.CUSTOM_PLUGIN_EVENT_TO_PEERS.id) {
                // Peer-targeted types need an object payload that holds a "peerIds" array, and the
                // whole object is forwarded as the event data.
                if (data == null || data !is JsonObject) {
                    return@withContext
                }
                // When getPeerIds returns null because the payload has no peerIds, the message is
                // dropped and nothing is sent.
                val peerIds = getPeerIds(data) ?: return@withContext
                pluginsSocketHandler.sendPluginEvent(pluginId, peerIds, data, uuid)
            } else if (typeId == PluginMessageType.ENABLE_PLUGIN_FOR_ROOM.id) {
                // Room-wide enable and disable need no payload; only the plugin id and the request
                // uuid are sent.
                pluginsSocketHandler.enablePluginForRoom(pluginId, uuid)
            } else if (typeId == PluginMessageType.ENABLE_PLUGIN_FOR_PEERS.id) {
                if (data == null || data !is JsonObject) {
                    return@withContext
                }
                val peerIds = getPeerIds(data) ?: return@withContext
                pluginsSocketHandler.enablePluginForPeers(pluginId, peerIds, uuid)
            } else if (typeId == PluginMessageType.DISABLE_PLUGIN_FOR_ROOM.id) {
                pluginsSocketHandler.disablePluginForRoom(pluginId, uuid)
            } else if (typeId == PluginMessageType.DISABLE_PLUGIN_FOR_PEERS.id) {
                if (data == null || data !is JsonObject) {
                    return@withContext
                }
                val peerIds = getPeerIds(data) ?: return@withContext
                pluginsSocketHandler.disablePluginForPeers(pluginId, peerIds, uuid)
            } else if (typeId == PluginMessageType.STORE_INSERT_KEYS.id) {
                if (data == null || data !is JsonObject) {
                    return@withContext
                }
                // The store name and the "insertKeys" array are both required; if either is
                // missing, nothing is sent.
                val store = data["store"]?.jsonPrimitive?.content ?: return@withContext

                val insertKeysPayload = data["insertKeys"]?.jsonArray ?: return@withContext
                val insertKeys = mutableListOf<PluginRepository.PluginStoreKeyEntry>()
                // Entries without a "key" are skipped, and "payload" may be absent, giving a null
                // payload; for example [{key:"a",payload:1},{payload:2}] yields a single entry "a"
                // with payload 1.
                for (entry in insertKeysPayload) {
                    val keyName = entry.jsonObject["key"]?.jsonPrimitive?.content ?: continue
                    insertKeys.add(PluginRepository.PluginStoreKeyEntry(keyName, entry.jsonObject["payload"]))
                }
                pluginsSocketHandler.insertStoreKeys(pluginId, store, insertKeys, uuid)
            } else if (typeId == PluginMessageType.STORE_GET_KEYS.id) {
                if (data == null || data !is JsonObject) {
                    return@withContext
                }
                val store = data["store"]?.jsonPrimitive?.content ?: return@withContext
                val getKeysPayload = data["getKeys"]?.jsonArray ?: return@withContext
                val getKeys = mutableListOf<String>()
                // Only the key names are collected from the requested entries, and any entry
                // without a key is skipped.
                for (entry in getKeysPayload) {
                    val keyName = entry.jsonObject["key"]?.jsonPrimitive?.content ?: continue
                    getKeys.add(keyName)
                }
                pluginsSocketHandler.getStoreKeys(pluginId, store, getKeys, uuid)
            } else if (typeId == PluginMessageType.STORE_DELETE_KEYS.id) {
                if (data == null || data !is JsonObject) {
                    return@withContext
                }
                val store = data["store"]?.jsonPrimitive?.content ?: return@withContext
                val deleteKeysPayload = data["deleteKeys"]?.jsonArray ?: return@withContext
                val deleteKeys = mutableListOf<String>()
                // Delete requests follow the same key-collection rule as get requests, but read
                // the array from "deleteKeys".
                for (entry in deleteKeysPayload) {
                    val keyName = entry.jsonObject["key"]?.jsonPrimitive?.content ?: continue
                    deleteKeys.add(keyName)
                }
                pluginsSocketHandler.deleteStoreKeys(pluginId, store, deleteKeys, uuid)
            } else if (typeId == PluginMessageType.STORE_DELETE.id) {
                if (data == null || data !is JsonObject) {
                    return@withContext
                }
                // Deleting a whole store needs only the store name from the object payload.
                val store = data["store"]?.jsonPrimitive?.content ?: return@withContext
                pluginsSocketHandler.deleteStore(pluginId, store, uuid)
            } else if (typeId == HostMessageType.GET_PLUGIN_INITIATOR.id) {
                val currentMap = activePluginMap
                val currentPlugin = currentMap[pluginId] ?: return@withContext
                val enabledBy = currentPlugin.getSourceUrl() ?: return@withContext
                emitEvent(
                    pluginId, typeId, uuid,
                    buildJsonObject {
                        put("enabledBy", enabledBy)
                    }
                )
            } else if (typeId == HostMessageType.GET_DISPLAY_TITLE.id) {
                emitEvent(
                    pluginId, typeId, uuid,
                    buildJsonObject {
                        // Title and room name are answered from constructor values and ignore the
                        // request payload; the room name is the meeting id.
                        put("displayTitle", meetingTitle)
                    }
                )
            } else if (typeId == HostMessageType.GET_ROOM_NAME.id) {
                emitEvent(
                    pluginId, typeId, uuid,
                    buildJsonObject {
                        put("roomName", meetingId)
                    }
                )
            } else if (typeId == HostMessageType.CHAT_MESSAGE.id) {
                if (data == null || data !is JsonObject) {
                    return@withContext
                }
                val messagePayload: JsonObject? = data["messagePayload"]?.jsonObject

                // Chat goes ahead only when peerIds is missing or is an empty array. A non-empty
                // list ends the request with no reply, and so does a value that is not an array,
                // because jsonArray throws there.
                try {
                    val peerIds = data["peerIds"]?.jsonArray
                    if (peerIds?.isEmpty() == false) {
                        return@withContext
                    }
                } catch(e: Exception) {
                    return@withContext
                }

                val messageType =
                    if (messagePayload == null) null else messagePayload["type"]?.jsonPrimitive?.content

                // only "text" message types supported
                if (messageType == "text") {
                    // When the send succeeds the plugin gets {success:true}, and when it throws
                    // the plugin gets the exception message as "error". A missing message text
                    // returns before any reply, and message types other than text get no reply
                    // either.
                    try {
                        val message = messagePayload?.get("message")?.jsonPrimitive?.content ?: return@withContext
                        pluginChatSender.sendTextToAll(message)
                        emitEvent(
                            pluginId, typeId, uuid,
                            buildJsonObject {
                                put("success", true)
                            }
                        )
                    } catch (e: Exception) {
                        emitEvent(
                            pluginId, typeId, uuid,
                            buildJsonObject {
                                put("error", e.message)
                            }
                        )
                    }
                }
            } else if (typeId == HostMessageType.GET_PEER.id) {
                // The peerId is optional; without one the local participant is returned. With one,
                // the active participants are searched by id; a match that is the local
                // participant uses the richer self encoding, and no match yields JSON null as the
                // peer.
                val peerId = data?.jsonObject?.get("peerId")?.jsonPrimitive?.contentOrNull
                val peer: JsonElement
                val self = selfParticipant
                if (peerId != null) {
                    val matchingParticipant =
                        rtkParticipants.activeParticipants.firstOrNull { p -> p.id == peerId }
                    peer = matchingParticipant?.let {
                        if (it.id == self.id) {
                            encodeSelfParticipant(self,organizationId)
                        }
                        else {
                            encodeParticipant(it)
                        }
                    } ?:
                    JsonNull
                }
                else {
                    peer = encodeSelfParticipant(self,organizationId)
                }

                emitEvent(
                    pluginId, typeId, uuid,
                    buildJsonObject {
                        put("peer", peer)
                    }
                )
            } else if (typeId == HostMessageType.GET_PEERS.id) {
                // Every active participant is encoded with the basic participant encoding, with no
                // extra self fields.
                val activeParticipants = rtkParticipants.activeParticipants.map { encodeParticipant(it) }

                emitEvent(
                    pluginId, typeId, uuid,
                    buildJsonObject {
                        put("peers", JsonArray(activeParticipants))
                    }
                )
            } else if (typeId == HostMessageType.CUSTOM_PLUGIN_EVENT_TO_PARENT.id) {
                // Only registered plugins can send to the parent; a missing payload is logged at
                // info level, and a payload that is not an object is logged as a warning, before
                // the message is dropped.
                val currentMap = activePluginMap
                val currentPlugin = currentMap[pluginId] ?: return@withContext
                if (data == null) {
                    MeetingLogger.info("PluginsController::onPluginMessage CUSTOM_PLUGIN_EVENT_TO_PARENT::payload is null")
                    return@withContext
                }
                val payloadObject = data as? JsonObject
                if(payloadObject == null) {
                    MeetingLogger.warn("PluginsController::onPluginMessage CUSTOM_PLUGIN_EVENT_TO_PARENT::error Malformed payload json object")
                    return@withContext
                }
                sendCustomEventToParent(currentPlugin, payloadObject)
            }
        }

    /**
     * Returns null only when the key is missing; every element is read as a primitive, so a number
     * such as 5 becomes "5", and a non-array value throws.
     */
    private fun getPeerIds(payload: JsonObject): List<String>? {
        val peerIdsArray = payload["peerIds"]?.jsonArray ?: return null
        return peerIdsArray.map { element -> element.jsonPrimitive.content }
    }

    /**
     * Reconciles with the server: local plugins missing from the fetched list are unregistered
     * first, then every fetched plugin is registered, including ones already present. For example,
     * local {a,b} and remote {b,c} unregisters a and then registers b and c.
     */
    override suspend fun loadActivePlugins() {
        val plugins = pluginsSocketHandler.fetchActivePlugins();

        val remoteIds = plugins.map { it.pluginId }.toSet()
        val localIds = activePluginMap.keys

        for (localId in localIds) {
            if (!remoteIds.contains(localId)) {
                unregisterPlugin(pluginId = localId)
            }
        }

        for (plugin in plugins) {
            registerPlugin(pluginId = plugin.pluginId, data = plugin.enabledBy)
        }
    }

    /**
     * The local plugin store is cleared before the base class clears its own plugin state.
     */
    override suspend fun clearPlugins() {
        pluginStore.clear()
        super.clearPlugins()
    }

    companion object {
        /**
         * Each store item becomes an object with timestamp, peerId, payload and key, kept in the
         * store's own item order.
         */
        private fun encodePeers(store: PluginStore): JsonArray = buildJsonArray {
            for (item in store.storeItems) {
                addJsonObject {
                    put("timestamp", item.timestamp)
                    put("peerId", item.peerId)
                    put("payload", item.payload)
                    put("key", item.key)
                }
            }
        }

        /**
         * Converts a remote participant to JSON; the hidden flag is written under both
         * hidden_participant and hiddenParticipant.
         */
        private fun encodeParticipant(participant: RoomHostSession): JsonObject = buildJsonObject {
            put("id", participant.id)
            put("userId", participant.userId)
            put("name", participant.name)
            put("picture", participant.picture)
            put("isHost", participant.isHost)
            put("customParticipantId", participant.customId)
            putJsonObject("flags") {
                put("recorder", participant.flags.recorder)
                put("hidden_participant", participant.flags.hidden)
                put("hiddenParticipant", participant.flags.hidden)
            }
            put("videoEnabled", participant.isVideoEnabled())
            put("audioEnabled", participant.isAudioEnabled())
        }

        /**
         * Writes the same fields as encodeParticipant, then adds the lower-cased waitlist status
         * name, the organization id, and the recorder and hidden flags again as top-level
         * isRecorder and isHidden.
         */
        private fun encodeSelfParticipant(
            participant: LocalParticipant,
            organizationId: String
        ): JsonObject = buildJsonObject {
            put("id", participant.id)
            put("userId", participant.userId)
            put("name", participant.name)
            put("picture", participant.picture)
            put("isHost", participant.isHost)
            put("customParticipantId", participant.customId)
            putJsonObject("flags") {
                put("recorder", participant.flags.recorder)
                put("hidden_participant", participant.flags.hidden)
                put("hiddenParticipant", participant.flags.hidden)
            }
            put("videoEnabled", participant.isVideoEnabled())
            put("audioEnabled", participant.isAudioEnabled())
            put("waitlistStatus", participant.waitlistStatus.name.lowercase())
            put("organizationId", organizationId)
            put("isRecorder", participant.flags.recorder)
            put("isHidden", participant.flags.hidden)
        }

    }
}
