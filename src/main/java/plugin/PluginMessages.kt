/*
 * Wire ProtoAdapter message classes for the room socket's plugin traffic: store writes and reads,
 * custom events to peers, enabling or removing a plugin, and the list of active plugins. Each
 * class is an immutable proto3 message, and its companion ADAPTER sizes, writes, reads and redacts
 * it field by field. Nested fields reuse the inner class's adapter, so ActionCallback,
 * EnablePluginResponse and PluginStoreItem shape the messages that repeat them. Fields missing on
 * the wire decode to empty strings, lists or bytes. Unrecognised tags are kept in unknownFields
 * and written back out.
 */
package plugin

import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.Syntax.PROTO_3
import okio.ByteString

// The plugin messages of the room socket (socket/plugin.proto). Field ids
// are this project's own, as for the room messages; the room socket stand-in reads them from here.

/** A key of a plugin's store (1) and, when it is written, its value as JSON text (2). */
class ActionCallback(
    val key: String = "",
    val payload: String = "",
    unknownFields: ByteString = ByteString.EMPTY,
) : Message<ActionCallback, Nothing>(ADAPTER, unknownFields) {
    /**
     * Proto3 messages here have no builder and calling this always throws, so copies are made with
     * the constructor.
     */
    override fun newBuilder(): Nothing = throw AssertionError("Builders are only available in proto2 syntax")

    companion object {
        // The type URL names the message when it is packed in a protobuf Any, and JvmField exposes
        // ADAPTER as a plain static field.
        @JvmField
        val ADAPTER: ProtoAdapter<ActionCallback> = object : ProtoAdapter<ActionCallback>(
            FieldEncoding.LENGTH_DELIMITED, ActionCallback::class, "type.googleapis.com/socket.plugin.ActionCallback", PROTO_3, null, "socket/plugin.proto",
        ) {
            // Must add up exactly what encode writes. Each string counts a one-byte tag, a length
            // varint and its UTF-8 bytes, even when empty: key "abc" with an empty payload gives 5
            // + 2 = 7 bytes, plus any unknown fields.
            override fun encodedSize(value: ActionCallback): Int = value.unknownFields.size +
                STRING.encodedSizeWithTag(1, value.key) + STRING.encodedSizeWithTag(2, value.payload)

            // Fields go out in tag order, followed by the unknown fields kept from decoding, so a
            // decoded message re-encodes with its unrecognised data intact.
            override fun encode(writer: ProtoWriter, value: ActionCallback) {
                STRING.encodeWithTag(writer, 1, value.key)
                STRING.encodeWithTag(writer, 2, value.payload)
                writer.writeBytes(value.unknownFields)
            }

            override fun decode(reader: ProtoReader): ActionCallback {
                // Defaults match proto3: a field absent from the wire stays empty.
                var key = ""
                var payload = ""
                // forEachTag reads to the end of this message and returns the bytes of every tag
                // handed to readUnknownField.
                val unknownFields = reader.forEachTag { tag ->
                    when (tag) {
                        // A tag that appears twice overwrites the earlier value, so the last one
                        // on the wire wins.
                        1 -> key = STRING.decode(reader)
                        2 -> payload = STRING.decode(reader)
                        else -> reader.readUnknownField(tag)
                    }
                }
                return ActionCallback(key, payload, unknownFields)
            }

            // Returns a copy without the unknown fields and keeps the known fields as they are.
            override fun redact(value: ActionCallback) = ActionCallback(value.key, value.payload)
        }
    }
}

/** Writes keys of a plugin's store: the plugin (1), the store (2) and the keys with their values (3). */
class PluginStoreInsertKeysRequest(
    val pluginId: String = "",
    val storeName: String = "",
    val insertKeys: List<ActionCallback> = emptyList(),
    unknownFields: ByteString = ByteString.EMPTY,
) : Message<PluginStoreInsertKeysRequest, Nothing>(ADAPTER, unknownFields) {
    override fun newBuilder(): Nothing = throw AssertionError("Builders are only available in proto2 syntax")

    companion object {
        @JvmField
        val ADAPTER: ProtoAdapter<PluginStoreInsertKeysRequest> = object : ProtoAdapter<PluginStoreInsertKeysRequest>(
            FieldEncoding.LENGTH_DELIMITED, PluginStoreInsertKeysRequest::class, "type.googleapis.com/socket.plugin.PluginStoreInsertKeysRequest", PROTO_3, null, "socket/plugin.proto",
        ) {
            // The repeated field adds one tagged, length-prefixed ActionCallback per entry, and an
            // empty list adds nothing: two 7-byte entries count 2 × (1 + 1 + 7) = 18 bytes.
            override fun encodedSize(value: PluginStoreInsertKeysRequest): Int = value.unknownFields.size +
                STRING.encodedSizeWithTag(1, value.pluginId) + STRING.encodedSizeWithTag(2, value.storeName) +
                ActionCallback.ADAPTER.asRepeated().encodedSizeWithTag(3, value.insertKeys)

            override fun encode(writer: ProtoWriter, value: PluginStoreInsertKeysRequest) {
                STRING.encodeWithTag(writer, 1, value.pluginId)
                STRING.encodeWithTag(writer, 2, value.storeName)
                // Entries are written unpacked, one field 3 for each, in list order.
                ActionCallback.ADAPTER.asRepeated().encodeWithTag(writer, 3, value.insertKeys)
                writer.writeBytes(value.unknownFields)
            }

            override fun decode(reader: ProtoReader): PluginStoreInsertKeysRequest {
                var pluginId = ""
                var storeName = ""
                // A fresh mutable list per decode, which the returned message holds as a List.
                val insertKeys = mutableListOf<ActionCallback>()
                val unknownFields = reader.forEachTag { tag ->
                    when (tag) {
                        1 -> pluginId = STRING.decode(reader)
                        2 -> storeName = STRING.decode(reader)
                        // Each field 3 on the wire appends one decoded entry, so wire order
                        // becomes list order, and the nested adapter reads only that entry's
                        // length-prefixed bytes.
                        3 -> insertKeys.add(ActionCallback.ADAPTER.decode(reader))
                        else -> reader.readUnknownField(tag)
                    }
                }
                return PluginStoreInsertKeysRequest(pluginId, storeName, insertKeys, unknownFields)
            }

            // insertKeys is kept as given, so the unknown fields inside each entry survive
            // redaction.
            override fun redact(value: PluginStoreInsertKeysRequest) = PluginStoreInsertKeysRequest(value.pluginId, value.storeName, value.insertKeys)
        }
    }
}

/** Sends a plugin's custom event to some peers: the plugin (1), the peers (2) and the event as JSON (3). */
class PluginEventToPeersRequest(
    val pluginId: String = "",
    val peerIds: List<String> = emptyList(),
    val pluginData: ByteString = ByteString.EMPTY,
    unknownFields: ByteString = ByteString.EMPTY,
) : Message<PluginEventToPeersRequest, Nothing>(ADAPTER, unknownFields) {
    override fun newBuilder(): Nothing = throw AssertionError("Builders are only available in proto2 syntax")

    companion object {
        @JvmField
        val ADAPTER: ProtoAdapter<PluginEventToPeersRequest> = object : ProtoAdapter<PluginEventToPeersRequest>(
            FieldEncoding.LENGTH_DELIMITED, PluginEventToPeersRequest::class, "type.googleapis.com/socket.plugin.PluginEventToPeersRequest", PROTO_3, null, "socket/plugin.proto",
        ) {
            // Each peer id is counted with its own tag, and pluginData counts its raw bytes with a
            // tag and a length, even when empty.
            override fun encodedSize(value: PluginEventToPeersRequest): Int = value.unknownFields.size +
                STRING.encodedSizeWithTag(1, value.pluginId) + STRING.asRepeated().encodedSizeWithTag(2, value.peerIds) +
                BYTES.encodedSizeWithTag(3, value.pluginData)

            override fun encode(writer: ProtoWriter, value: PluginEventToPeersRequest) {
                STRING.encodeWithTag(writer, 1, value.pluginId)
                // Each peer id is written as its own field 2, so an empty list writes nothing for
                // this field.
                STRING.asRepeated().encodeWithTag(writer, 2, value.peerIds)
                BYTES.encodeWithTag(writer, 3, value.pluginData)
                writer.writeBytes(value.unknownFields)
            }

            override fun decode(reader: ProtoReader): PluginEventToPeersRequest {
                var pluginId = ""
                val peerIds = mutableListOf<String>()
                // pluginData stays raw bytes; this adapter does not parse the JSON inside.
                var pluginData = ByteString.EMPTY
                val unknownFields = reader.forEachTag { tag ->
                    when (tag) {
                        1 -> pluginId = STRING.decode(reader)
                        // Ids are appended in wire order, and an id sent twice is kept twice,
                        // since nothing removes duplicates.
                        2 -> peerIds.add(STRING.decode(reader))
                        3 -> pluginData = BYTES.decode(reader)
                        else -> reader.readUnknownField(tag)
                    }
                }
                return PluginEventToPeersRequest(pluginId, peerIds, pluginData, unknownFields)
            }

            override fun redact(value: PluginEventToPeersRequest) = PluginEventToPeersRequest(value.pluginId, value.peerIds, value.pluginData)
        }
    }
}

/**
 * A request that names only a plugin (1): enabling it for the room, or removing it from the room.
 */
class PluginIdRequest(
    val pluginId: String = "",
    unknownFields: ByteString = ByteString.EMPTY,
) : Message<PluginIdRequest, Nothing>(ADAPTER, unknownFields) {
    override fun newBuilder(): Nothing = throw AssertionError("Builders are only available in proto2 syntax")

    companion object {
        @JvmField
        val ADAPTER: ProtoAdapter<PluginIdRequest> = object : ProtoAdapter<PluginIdRequest>(
            FieldEncoding.LENGTH_DELIMITED, PluginIdRequest::class, "type.googleapis.com/socket.plugin.PluginIdRequest", PROTO_3, null, "socket/plugin.proto",
        ) {
            // Only one field: an id of n ASCII characters costs n + 2 bytes while n is under 128,
            // so "poll" gives 6.
            override fun encodedSize(value: PluginIdRequest): Int = value.unknownFields.size + STRING.encodedSizeWithTag(1, value.pluginId)

            override fun encode(writer: ProtoWriter, value: PluginIdRequest) {
                STRING.encodeWithTag(writer, 1, value.pluginId)
                writer.writeBytes(value.unknownFields)
            }

            // Any tag other than 1 is kept as unknown, so extra fields from a sender round-trip
            // unchanged.
            override fun decode(reader: ProtoReader): PluginIdRequest {
                var pluginId = ""
                val unknownFields = reader.forEachTag { tag ->
                    when (tag) {
                        1 -> pluginId = STRING.decode(reader)
                        else -> reader.readUnknownField(tag)
                    }
                }
                return PluginIdRequest(pluginId, unknownFields)
            }

            override fun redact(value: PluginIdRequest) = PluginIdRequest(value.pluginId)
        }
    }
}

/** A plugin that was added or enabled (1) and the peer that did it (2). */
class EnablePluginResponse(
    val pluginId: String = "",
    val enabledBy: String = "",
    unknownFields: ByteString = ByteString.EMPTY,
) : Message<EnablePluginResponse, Nothing>(ADAPTER, unknownFields) {
    override fun newBuilder(): Nothing = throw AssertionError("Builders are only available in proto2 syntax")

    companion object {
        @JvmField
        val ADAPTER: ProtoAdapter<EnablePluginResponse> = object : ProtoAdapter<EnablePluginResponse>(
            FieldEncoding.LENGTH_DELIMITED, EnablePluginResponse::class, "type.googleapis.com/socket.plugin.EnablePluginResponse", PROTO_3, null, "socket/plugin.proto",
        ) {
            override fun encodedSize(value: EnablePluginResponse): Int = value.unknownFields.size +
                STRING.encodedSizeWithTag(1, value.pluginId) + STRING.encodedSizeWithTag(2, value.enabledBy)

            override fun encode(writer: ProtoWriter, value: EnablePluginResponse) {
                STRING.encodeWithTag(writer, 1, value.pluginId)
                STRING.encodeWithTag(writer, 2, value.enabledBy)
                writer.writeBytes(value.unknownFields)
            }

            // Both fields default to empty, so a reply without enabledBy still decodes and carries
            // an empty enabledBy.
            override fun decode(reader: ProtoReader): EnablePluginResponse {
                var pluginId = ""
                var enabledBy = ""
                val unknownFields = reader.forEachTag { tag ->
                    when (tag) {
                        1 -> pluginId = STRING.decode(reader)
                        2 -> enabledBy = STRING.decode(reader)
                        else -> reader.readUnknownField(tag)
                    }
                }
                return EnablePluginResponse(pluginId, enabledBy, unknownFields)
            }

            override fun redact(value: EnablePluginResponse) = EnablePluginResponse(value.pluginId, value.enabledBy)
        }
    }
}

/** The plugins active in the room (1), each with the peer that added it. */
class ActivePluginsResponse(
    val plugins: List<EnablePluginResponse> = emptyList(),
    unknownFields: ByteString = ByteString.EMPTY,
) : Message<ActivePluginsResponse, Nothing>(ADAPTER, unknownFields) {
    override fun newBuilder(): Nothing = throw AssertionError("Builders are only available in proto2 syntax")

    companion object {
        @JvmField
        val ADAPTER: ProtoAdapter<ActivePluginsResponse> = object : ProtoAdapter<ActivePluginsResponse>(
            FieldEncoding.LENGTH_DELIMITED, ActivePluginsResponse::class, "type.googleapis.com/socket.plugin.ActivePluginsResponse", PROTO_3, null, "socket/plugin.proto",
        ) {
            // Each active plugin is one nested EnablePluginResponse under field 1, sized by that
            // adapter, so a change to EnablePluginResponse's fields changes this size as well.
            override fun encodedSize(value: ActivePluginsResponse): Int = value.unknownFields.size +
                EnablePluginResponse.ADAPTER.asRepeated().encodedSizeWithTag(1, value.plugins)

            override fun encode(writer: ProtoWriter, value: ActivePluginsResponse) {
                // An empty plugin list writes no bytes, so an empty response encodes to nothing
                // unless unknown fields were kept.
                EnablePluginResponse.ADAPTER.asRepeated().encodeWithTag(writer, 1, value.plugins)
                writer.writeBytes(value.unknownFields)
            }

            override fun decode(reader: ProtoReader): ActivePluginsResponse {
                val plugins = mutableListOf<EnablePluginResponse>()
                val unknownFields = reader.forEachTag { tag ->
                    when (tag) {
                        // Appends one plugin per field 1 and keeps wire order.
                        1 -> plugins.add(EnablePluginResponse.ADAPTER.decode(reader))
                        else -> reader.readUnknownField(tag)
                    }
                }
                return ActivePluginsResponse(plugins, unknownFields)
            }

            override fun redact(value: ActivePluginsResponse) = ActivePluginsResponse(value.plugins)
        }
    }
}

/** One key of a plugin's store: when it was written (1), by which peer (2), the key (3) and its value as JSON (4). */
class PluginStoreItem(
    val timestamp: String = "",
    val peerId: String = "",
    val storeKey: String = "",
    val payload: String = "",
    unknownFields: ByteString = ByteString.EMPTY,
) : Message<PluginStoreItem, Nothing>(ADAPTER, unknownFields) {
    override fun newBuilder(): Nothing = throw AssertionError("Builders are only available in proto2 syntax")

    companion object {
        @JvmField
        val ADAPTER: ProtoAdapter<PluginStoreItem> = object : ProtoAdapter<PluginStoreItem>(
            FieldEncoding.LENGTH_DELIMITED, PluginStoreItem::class, "type.googleapis.com/socket.plugin.PluginStoreItem", PROTO_3, null, "socket/plugin.proto",
        ) {
            // Four strings with a one-byte tag each, so a message with all four fields empty still
            // costs 8 bytes.
            override fun encodedSize(value: PluginStoreItem): Int = value.unknownFields.size +
                STRING.encodedSizeWithTag(1, value.timestamp) + STRING.encodedSizeWithTag(2, value.peerId) +
                STRING.encodedSizeWithTag(3, value.storeKey) + STRING.encodedSizeWithTag(4, value.payload)

            // timestamp travels as text in tag order, and the adapter neither parses nor checks
            // it.
            override fun encode(writer: ProtoWriter, value: PluginStoreItem) {
                STRING.encodeWithTag(writer, 1, value.timestamp)
                STRING.encodeWithTag(writer, 2, value.peerId)
                STRING.encodeWithTag(writer, 3, value.storeKey)
                STRING.encodeWithTag(writer, 4, value.payload)
                writer.writeBytes(value.unknownFields)
            }

            override fun decode(reader: ProtoReader): PluginStoreItem {
                var timestamp = ""
                var peerId = ""
                var storeKey = ""
                var payload = ""
                val unknownFields = reader.forEachTag { tag ->
                    when (tag) {
                        1 -> timestamp = STRING.decode(reader)
                        2 -> peerId = STRING.decode(reader)
                        3 -> storeKey = STRING.decode(reader)
                        4 -> payload = STRING.decode(reader)
                        else -> reader.readUnknownField(tag)
                    }
                }
                return PluginStoreItem(timestamp, peerId, storeKey, payload, unknownFields)
            }

            override fun redact(value: PluginStoreItem) = PluginStoreItem(value.timestamp, value.peerId, value.storeKey, value.payload)
        }
    }
}

/** Keys of a plugin's store that were written, read or deleted: the plugin (1), the store (2) and the keys (3). */
class PluginStoreResponse(
    val pluginId: String = "",
    val storeName: String = "",
    val storeItems: List<PluginStoreItem> = emptyList(),
    unknownFields: ByteString = ByteString.EMPTY,
) : Message<PluginStoreResponse, Nothing>(ADAPTER, unknownFields) {
    override fun newBuilder(): Nothing = throw AssertionError("Builders are only available in proto2 syntax")

    companion object {
        @JvmField
        val ADAPTER: ProtoAdapter<PluginStoreResponse> = object : ProtoAdapter<PluginStoreResponse>(
            FieldEncoding.LENGTH_DELIMITED, PluginStoreResponse::class, "type.googleapis.com/socket.plugin.PluginStoreResponse", PROTO_3, null, "socket/plugin.proto",
        ) {
            // Sums the two names plus one tagged, length-prefixed PluginStoreItem per entry, each
            // sized by PluginStoreItem.ADAPTER.
            override fun encodedSize(value: PluginStoreResponse): Int = value.unknownFields.size +
                STRING.encodedSizeWithTag(1, value.pluginId) + STRING.encodedSizeWithTag(2, value.storeName) +
                PluginStoreItem.ADAPTER.asRepeated().encodedSizeWithTag(3, value.storeItems)

            override fun encode(writer: ProtoWriter, value: PluginStoreResponse) {
                STRING.encodeWithTag(writer, 1, value.pluginId)
                STRING.encodeWithTag(writer, 2, value.storeName)
                PluginStoreItem.ADAPTER.asRepeated().encodeWithTag(writer, 3, value.storeItems)
                writer.writeBytes(value.unknownFields)
            }

            override fun decode(reader: ProtoReader): PluginStoreResponse {
                var pluginId = ""
                var storeName = ""
                val storeItems = mutableListOf<PluginStoreItem>()
                val unknownFields = reader.forEachTag { tag ->
                    when (tag) {
                        1 -> pluginId = STRING.decode(reader)
                        2 -> storeName = STRING.decode(reader)
                        // Items are appended in wire order, and a storeKey that appears twice
                        // gives two entries, since nothing merges them.
                        3 -> storeItems.add(PluginStoreItem.ADAPTER.decode(reader))
                        else -> reader.readUnknownField(tag)
                    }
                }
                return PluginStoreResponse(pluginId, storeName, storeItems, unknownFields)
            }

            // As in the other messages, only the outer unknown fields are dropped, and each
            // PluginStoreItem keeps its own.
            override fun redact(value: PluginStoreResponse) = PluginStoreResponse(value.pluginId, value.storeName, value.storeItems)
        }
    }
}
