/*
 * Immutable proto3 request carrying a plugin id, a store name and a repeated get_keys list of
 * ActionCallback entries, encoded and decoded by its companion ADAPTER. On the wire, field 1 and
 * field 2 come first when non-empty, then one field-3 record per list element, then preserved
 * unknown-field bytes. decode reads tags in any order, appends each field-3 record to the list as
 * it arrives, and falls back to empty defaults for missing fields. There is no builder; values are
 * fixed at construction.
 */
package plugin

import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.ReverseProtoWriter
import com.squareup.wire.Syntax
import com.squareup.wire.internal.immutableCopyOf
import com.squareup.wire.internal.redactElements
import com.squareup.wire.internal.sanitize
import okio.ByteString

class PluginStoreGetKeysRequest(
    pluginId: String = "",
    storeName: String = "",
    getKeys: List<ActionCallback> = emptyList(),
    unknownFields: ByteString = ByteString.EMPTY
) : Message<PluginStoreGetKeysRequest, Nothing>(ADAPTER, unknownFields) {
    val pluginId: String = pluginId

    val storeName: String = storeName

    /**
     * Stored via immutableCopyOf under the proto field name get_keys. decode passes its mutable
     * accumulator straight into this parameter.
     */
    val getKeys: List<ActionCallback> = immutableCopyOf("get_keys", getKeys)

    // Builders are not generated for this message.
    override fun newBuilder(): Nothing = throw AssertionError("Builders are not supported")

    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is PluginStoreGetKeysRequest) return false
        if (unknownFields != other.unknownFields) return false
        if (pluginId != other.pluginId) return false
        if (storeName != other.storeName) return false
        // Order matters here: lists with the same callbacks in a different sequence are unequal.
        if (getKeys != other.getKeys) return false
        return true
    }

    override fun hashCode(): Int {
        // Cached in the base Message after the first computation. A result of exactly 0 is
        // recomputed each time, because 0 marks the cache as empty.
        var result = super.hashCode
        if (result == 0) {
            result = unknownFields.hashCode()
            result = result * 37 + pluginId.hashCode()
            result = result * 37 + storeName.hashCode()
            result = result * 37 + getKeys.hashCode()
            super.hashCode = result
        }
        return result
    }

    override fun toString(): String {
        val result = mutableListOf<String>()
        result += """plugin_id=${sanitize(pluginId)}"""
        result += """store_name=${sanitize(storeName)}"""
        // The list is omitted from the text when it is empty; the two strings are always shown.
        if (getKeys.isNotEmpty()) result += """get_keys=$getKeys"""
        return result.joinToString(prefix = "PluginStoreGetKeysRequest{", separator = ", ", postfix = "}")
    }

    companion object {
        private const val serialVersionUID: Long = 0L

        /**
         * The shared adapter, handed to the Message constructor. LENGTH_DELIMITED means a nested
         * copy of this message is length-prefixed.
         */
        @JvmField val ADAPTER: ProtoAdapter<PluginStoreGetKeysRequest> = object :
            ProtoAdapter<PluginStoreGetKeysRequest>(
            FieldEncoding.LENGTH_DELIMITED, 
            PluginStoreGetKeysRequest::class, 
            "type.googleapis.com/socket.plugin.PluginStoreGetKeysRequest", 
            Syntax.PROTO_3, 
            null, 
            "socket/plugin.proto"
        ) {
            override fun encodedSize(value: PluginStoreGetKeysRequest): Int {
                var size = value.unknownFields.size
                if (value.pluginId != "") size += ProtoAdapter.STRING.encodedSizeWithTag(1, value.pluginId)
                if (value.storeName != "") size += ProtoAdapter.STRING.encodedSizeWithTag(2, value.storeName)
                // Added without a check because an empty list contributes 0. Example: one element
                // encoding to 10 bytes adds 1 tag + 1 length + 10 = 12.
                size += ActionCallback.ADAPTER.asRepeated().encodedSizeWithTag(3, value.getKeys)
                return size
            }

            override fun encode(writer: ProtoWriter, value: PluginStoreGetKeysRequest) {
                if (value.pluginId != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.pluginId)
                if (value.storeName != "") ProtoAdapter.STRING.encodeWithTag(writer, 2, value.storeName)
                // Writes each element as its own tag-3 record; message types are never packed into
                // one record.
                ActionCallback.ADAPTER.asRepeated().encodeWithTag(writer, 3, value.getKeys)
                writer.writeBytes(value.unknownFields)
            }

            override fun encode(writer: ReverseProtoWriter, value: PluginStoreGetKeysRequest) {
                writer.writeBytes(value.unknownFields)
                // The reverse writer builds from the end, so this order (unknown, list, name, id)
                // produces the forward layout of id, name, list, unknown.
                ActionCallback.ADAPTER.asRepeated().encodeWithTag(writer, 3, value.getKeys)
                if (value.storeName != "") ProtoAdapter.STRING.encodeWithTag(writer, 2, value.storeName)
                if (value.pluginId != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.pluginId)
            }

            override fun decode(reader: ProtoReader): PluginStoreGetKeysRequest {
                var pluginId: String = ""
                var storeName: String = ""
                val getKeys = mutableListOf<ActionCallback>()
                // Keys are appended in the order their tag-3 records appear, even if they are
                // interleaved with other fields. A repeated tag 1 or 2 keeps its last value, and
                // unrecognized tags are collected into the returned unknown-field bytes.
                val unknownFields = reader.forEachTag { tag ->
                    when (tag) {
                        1 -> pluginId = ProtoAdapter.STRING.decode(reader)
                        2 -> storeName = ProtoAdapter.STRING.decode(reader)
                        3 -> getKeys.add(ActionCallback.ADAPTER.decode(reader))
                        else -> reader.readUnknownField(tag)
                    }
                }
                return PluginStoreGetKeysRequest(
                    pluginId = pluginId,
                    storeName = storeName,
                    getKeys = getKeys,
                    unknownFields = unknownFields
                )
            }

            // Each ActionCallback is redacted by its own adapter, the strings are kept, and the
            // unknown-field bytes are discarded.
            override fun redact(value: PluginStoreGetKeysRequest): PluginStoreGetKeysRequest =
                PluginStoreGetKeysRequest(
                pluginId = value.pluginId,
                storeName = value.storeName,
                getKeys = value.getKeys.redactElements(ActionCallback.ADAPTER),
                unknownFields = ByteString.EMPTY
            )
        }
    }
}
