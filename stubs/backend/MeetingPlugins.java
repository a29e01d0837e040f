// Stand-in for the realtime meeting server's plugin events on the room socket (app.plugin.PluginsSocketHandler),
// part of the backend stand-in: MeetingSocket hands it the events named for app.plugin.PluginMessageType
// in socket2.SocketEventName. It keeps the plugins on in each room (added by a peer whose preset may
// start plugins, removed by one that may close them) and each plugin's stores, whose keys peers write,
// read and delete; it tells the room what changed, the asking peer under its request's message id.
package backend;

import app.error.SocketError;
import okio.ByteString;
import plugin.ActionCallback;
import plugin.ActivePluginsResponse;
import plugin.AddPluginRequest;
import plugin.DisablePluginForPeersRequest;
import plugin.DisablePluginForRoomRequest;
import plugin.DisablePluginResponse;
import plugin.EnablePluginForPeersRequest;
import plugin.EnablePluginResponse;
import plugin.PluginEventToPeersRequest;
import plugin.PluginEventToRoomRequest;
import plugin.PluginIdRequest;
import plugin.PluginStoreDeleteKeysRequest;
import plugin.PluginStoreDeleteRequest;
import plugin.PluginStoreGetKeysRequest;
import plugin.PluginStoreInsertKeysRequest;
import plugin.PluginStoreItem;
import plugin.PluginStoreResponse;
import socket2.SocketEventName;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

final class MeetingPlugins {

    private MeetingPlugins() {
    }

    static boolean handles(int event) {
        return event >= SocketEventName.ADD_PLUGIN.getId() && event <= SocketEventName.GET_ACTIVE_PLUGINS.getId();
    }

    static void onMessage(MeetingSocket.Client client, MeetingRoutes.Participant participant, int event, String messageId, byte[] payload) throws java.io.IOException {
        MeetingRoutes.Room room = participant.room;
        String self = client.peerId();
        SocketEventName name = null;
        for (SocketEventName candidate : SocketEventName.values()) if (candidate.getId() == event) name = candidate;
        switch (name) {
            case GET_ACTIVE_PLUGINS: {
                List<EnablePluginResponse> active = new ArrayList<>();
                room.plugins.forEach((id, by) -> active.add(new EnablePluginResponse(id, by, ByteString.EMPTY)));
                client.send(event, messageId, ActivePluginsResponse.ADAPTER.encode(new ActivePluginsResponse(active, ByteString.EMPTY)));
                return;
            }
            case ADD_PLUGIN: {
                String id = AddPluginRequest.ADAPTER.decode(payload).getPluginId();
                if (!permitted(participant, "can_start") || room.plugins.putIfAbsent(id, self) != null) {
                    refuse(client, messageId, "Plugin " + id + " can't be added");
                    return;
                }
                tell(room, null, client, event, messageId, EnablePluginResponse.ADAPTER.encode(new EnablePluginResponse(id, self, ByteString.EMPTY)));
                return;
            }
            case REMOVE_PLUGIN: {
                String id = PluginIdRequest.ADAPTER.decode(payload).getPluginId();
                if (!permitted(participant, "can_close") || room.plugins.remove(id) == null) {
                    refuse(client, messageId, "Plugin " + id + " can't be removed");
                    return;
                }
                room.stores.keySet().removeIf(store -> store.startsWith(id + "/"));
                tell(room, null, client, event, messageId, DisablePluginResponse.ADAPTER.encode(new DisablePluginResponse(id, self, ByteString.EMPTY)));
                return;
            }
            default:
                break;
        }
        // Every other event is a plugin's own: only a plugin on in the room may send it.
        String id = pluginId(name, payload);
        if (!room.plugins.containsKey(id)) {
            refuse(client, messageId, "Plugin " + id + " is not on in the room");
            return;
        }
        switch (name) {
            case ENABLE_PLUGIN_FOR_ROOM:
                tell(room, null, client, event, messageId, EnablePluginResponse.ADAPTER.encode(new EnablePluginResponse(id, self, ByteString.EMPTY)));
                break;
            case DISABLE_PLUGIN_FOR_ROOM:
                tell(room, null, client, event, messageId, DisablePluginResponse.ADAPTER.encode(new DisablePluginResponse(id, self, ByteString.EMPTY)));
                break;
            case ENABLE_PLUGIN_FOR_PEERS:
                tell(room, EnablePluginForPeersRequest.ADAPTER.decode(payload).getPeerIds(), client, event, messageId,
                        EnablePluginResponse.ADAPTER.encode(new EnablePluginResponse(id, self, ByteString.EMPTY)));
                break;
            case DISABLE_PLUGIN_FOR_PEERS:
                tell(room, DisablePluginForPeersRequest.ADAPTER.decode(payload).getPeerIds(), client, event, messageId,
                        DisablePluginResponse.ADAPTER.encode(new DisablePluginResponse(id, self, ByteString.EMPTY)));
                break;
            case CUSTOM_PLUGIN_EVENT_TO_ROOM:
                tell(room, null, client, event, messageId, payload);
                break;
            case CUSTOM_PLUGIN_EVENT_TO_PEERS: {
                PluginEventToPeersRequest request = PluginEventToPeersRequest.ADAPTER.decode(payload);
                tell(room, request.getPeerIds(), client, event, messageId,
                        PluginEventToRoomRequest.ADAPTER.encode(new PluginEventToRoomRequest(id, request.getPluginData(), ByteString.EMPTY)));
                break;
            }
            case STORE_INSERT_KEYS: {
                PluginStoreInsertKeysRequest request = PluginStoreInsertKeysRequest.ADAPTER.decode(payload);
                Map<String, PluginStoreItem> store = room.stores.computeIfAbsent(id + "/" + request.getStoreName(), key -> new ConcurrentHashMap<>());
                List<PluginStoreItem> written = new ArrayList<>();
                for (ActionCallback key : request.getInsertKeys()) {
                    PluginStoreItem item = new PluginStoreItem(Instant.now().toString(), self, key.getKey(), key.getPayload(), ByteString.EMPTY);
                    store.put(key.getKey(), item);
                    written.add(item);
                }
                tell(room, null, client, event, messageId, storeResponse(id, request.getStoreName(), written));
                break;
            }
            case STORE_GET_KEYS: {
                PluginStoreGetKeysRequest request = PluginStoreGetKeysRequest.ADAPTER.decode(payload);
                Map<String, PluginStoreItem> store = room.stores.getOrDefault(id + "/" + request.getStoreName(), Map.of());
                List<PluginStoreItem> found = new ArrayList<>();
                for (ActionCallback key : request.getGetKeys()) if (store.containsKey(key.getKey())) found.add(store.get(key.getKey()));
                client.send(event, messageId, storeResponse(id, request.getStoreName(), found));
                break;
            }
            case STORE_DELETE_KEYS: {
                PluginStoreDeleteKeysRequest request = PluginStoreDeleteKeysRequest.ADAPTER.decode(payload);
                Map<String, PluginStoreItem> store = room.stores.getOrDefault(id + "/" + request.getStoreName(), Map.of());
                List<PluginStoreItem> deleted = new ArrayList<>();
                for (ActionCallback key : request.getDeleteKeys()) {
                    if (store.remove(key.getKey()) != null) deleted.add(new PluginStoreItem(Instant.now().toString(), self, key.getKey(), "", ByteString.EMPTY));
                }
                tell(room, null, client, event, messageId, storeResponse(id, request.getStoreName(), deleted));
                break;
            }
            case STORE_DELETE: {
                PluginStoreDeleteRequest request = PluginStoreDeleteRequest.ADAPTER.decode(payload);
                room.stores.remove(id + "/" + request.getStoreName());
                tell(room, null, client, event, messageId, payload);
                break;
            }
            default:
                refuse(client, messageId, "Unknown plugin event " + event);
        }
    }

    /** The plugin a plugin's own event names. */
    private static String pluginId(SocketEventName name, byte[] payload) throws java.io.IOException {
        switch (name) {
            case ENABLE_PLUGIN_FOR_ROOM: return PluginIdRequest.ADAPTER.decode(payload).getPluginId();
            case DISABLE_PLUGIN_FOR_ROOM: return DisablePluginForRoomRequest.ADAPTER.decode(payload).getPluginId();
            case ENABLE_PLUGIN_FOR_PEERS: return EnablePluginForPeersRequest.ADAPTER.decode(payload).getPluginId();
            case DISABLE_PLUGIN_FOR_PEERS: return DisablePluginForPeersRequest.ADAPTER.decode(payload).getPluginId();
            case CUSTOM_PLUGIN_EVENT_TO_ROOM: return PluginEventToRoomRequest.ADAPTER.decode(payload).getPluginId();
            case CUSTOM_PLUGIN_EVENT_TO_PEERS: return PluginEventToPeersRequest.ADAPTER.decode(payload).getPluginId();
            case STORE_INSERT_KEYS: return PluginStoreInsertKeysRequest.ADAPTER.decode(payload).getPluginId();
            case STORE_GET_KEYS: return PluginStoreGetKeysRequest.ADAPTER.decode(payload).getPluginId();
            case STORE_DELETE_KEYS: return PluginStoreDeleteKeysRequest.ADAPTER.decode(payload).getPluginId();
            default: return PluginStoreDeleteRequest.ADAPTER.decode(payload).getPluginId();
        }
    }

    private static byte[] storeResponse(String pluginId, String storeName, List<PluginStoreItem> items) {
        return PluginStoreResponse.ADAPTER.encode(new PluginStoreResponse(pluginId, storeName, items, ByteString.EMPTY));
    }

    /** A plugin permission of the participant's preset. */
    private static boolean permitted(MeetingRoutes.Participant participant, String permission) {
        return MeetingRoutes.preset(participant.preset).getAsJsonObject("permissions").getAsJsonObject("plugins").get(permission).getAsBoolean();
    }

    private static void refuse(MeetingSocket.Client client, String messageId, String why) {
        client.send(65535, messageId, SocketError.ADAPTER.encode(new SocketError(why, ByteString.EMPTY)));
    }

    /** Tells the room's joined clients, or those of them whose peer is listed, and the asker under its message id. */
    private static void tell(MeetingRoutes.Room room, List<String> peers, MeetingSocket.Client asker, int event, String messageId, byte[] payload) {
        for (MeetingSocket.Client client : MeetingSocket.joined(room)) {
            if (client == asker) client.send(event, messageId, payload);
            else if (peers == null || peers.contains(client.peerId())) client.send(event, UUID.randomUUID().toString(), payload);
        }
    }
}
