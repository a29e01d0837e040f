/*
 * Immutable proto3 request carrying a plugin id, a store name and a repeated delete_keys list of
 * ActionCallback entries; its companion ADAPTER converts it to and from wire bytes. The adapter
 * writes field 1, then field 2, then one tagged ActionCallback record per list element as field 3,
 * followed by unknown-field bytes. decode accepts tags in any order and collects list entries in
 * the order they arrive. Empty strings are skipped on write and come back as empty strings, and an
 * empty list writes nothing. Instances are never modified in place; a change means constructing a
 * new instance.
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

class PluginStoreDeleteKeysRequest(
    pluginId: String = "",
    storeName: String = "",
    deleteKeys: List<ActionCallback> = emptyList(),
    unknownFields: ByteString = ByteString.EMPTY
) : Message<PluginStoreDeleteKeysRequest, Nothing>(ADAPTER, unknownFields) {
    val pluginId: String = pluginId

    val storeName: String = storeName

    /**
     * Stored via immutableCopyOf and labelled with the proto field name delete_keys. decode hands
     * its own mutable accumulator list to this parameter.
     */
    val deleteKeys: List<ActionCallback> = immutableCopyOf("delete_keys", deleteKeys)

    // Builders are not generated for this message.
    override fun newBuilder(): Nothing = throw AssertionError("Builders are not supported")

    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is PluginStoreDeleteKeysRequest) return false
        if (unknownFields != other.unknownFields) return false
        if (pluginId != other.pluginId) return false
        if (storeName != other.storeName) return false
        // List equality compares element by element in order, so the same callbacks in a different
        // order make two messages unequal.
        if (deleteKeys != other.deleteKeys) return false
        return true
    }

    override fun hashCode(): Int {
        // The value is cached in the base Message; a computed result of 0 is not kept and is
        // recomputed on each call.
        var result = super.hashCode
        if (result == 0) {
            result = unknownFields.hashCode()
            result = result * 37 + pluginId.hashCode()
            result = result * 37 + storeName.hashCode()
            result = result * 37 + deleteKeys.hashCode()
            super.hashCode = result
        }
        return result
    }

    override fun toString(): String {
        val result = mutableListOf<String>()
        result += """plugin_id=${sanitize(pluginId)}"""
        result += """store_name=${sanitize(storeName)}"""
        // The list is left out of the text when empty, while both strings always appear even if
        // empty.
        if (deleteKeys.isNotEmpty()) result += """delete_keys=$deleteKeys"""
        return result.joinToString(prefix = "PluginStoreDeleteKeysRequest{", separator = ", ", postfix = "}")
    }

    companion object {
        private const val serialVersionUID: Long = 0L

        /**
         * The shared adapter for this type. FieldEncoding.LENGTH_DELIMITED means that when this
         * message is nested in another, it is written with a length prefix.
         */
        @JvmField val ADAPTER: ProtoAdapter<PluginStoreDeleteKeysRequest> = object :
            ProtoAdapter<PluginStoreDeleteKeysRequest>(
            FieldEncoding.LENGTH_DELIMITED, 
            PluginStoreDeleteKeysRequest::class, 
            "type.googleapis.com/socket.plugin.PluginStoreDeleteKeysRequest", 
            Syntax.PROTO_3, 
            null, 
            "socket/plugin.proto"
        ) {
            override fun encodedSize(value: PluginStoreDeleteKeysRequest): Int {
                var size = value.unknownFields.size
                if (value.pluginId != "") size += ProtoAdapter.STRING.encodedSizeWithTag(1, value.pluginId)
                if (value.storeName != "") size += ProtoAdapter.STRING.encodedSizeWithTag(2, value.storeName)
                // The repeated adapter adds a tag and a length prefix per element and contributes
                // nothing for an empty list, so no emptiness check is needed. Example: two
                // elements encoding to 4 and 6 bytes add (1+1+4)+(1+1+6) = 14.
                size += ActionCallback.ADAPTER.asRepeated().encodedSizeWithTag(3, value.deleteKeys)
                return size
            }

            override fun encode(writer: ProtoWriter, value: PluginStoreDeleteKeysRequest) {
                if (value.pluginId != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.pluginId)
                if (value.storeName != "") ProtoAdapter.STRING.encodeWithTag(writer, 2, value.storeName)
                // Each element becomes its own field-3 record, since message-typed repeated fields
                // are not packed.
                ActionCallback.ADAPTER.asRepeated().encodeWithTag(writer, 3, value.deleteKeys)
                writer.writeBytes(value.unknownFields)
            }

            override fun encode(writer: ReverseProtoWriter, value: PluginStoreDeleteKeysRequest) {
                writer.writeBytes(value.unknownFields)
                // The reverse writer builds from the end, so the steps run as unknown fields,
                // list, store name, id. This yields the same byte order as the forward encode.
                ActionCallback.ADAPTER.asRepeated().encodeWithTag(writer, 3, value.deleteKeys)
                if (value.storeName != "") ProtoAdapter.STRING.encodeWithTag(writer, 2, value.storeName)
                if (value.pluginId != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.pluginId)
            }

            override fun decode(reader: ProtoReader): PluginStoreDeleteKeysRequest {
                var pluginId: String = ""
                var storeName: String = ""
                val deleteKeys = mutableListOf<ActionCallback>()
                // Each field-3 record is decoded on its own and appended, so entries scattered
                // through the message are merged in arrival order. A repeated tag 1 or 2 keeps
                // only its last value.
                val unknownFields = reader.forEachTag { tag ->
                    when (tag) {
                        1 -> pluginId = ProtoAdapter.STRING.decode(reader)
                        2 -> storeName = ProtoAdapter.STRING.decode(reader)
                        3 -> deleteKeys.add(ActionCallback.ADAPTER.decode(reader))
                        else -> reader.readUnknownField(tag)
                    }
                }
                return PluginStoreDeleteKeysRequest(
                    pluginId = pluginId,
                    storeName = storeName,
                    deleteKeys = deleteKeys,
                    unknownFields = unknownFields
                )
            }

            // Each ActionCallback goes through its own adapter's redact, the two strings are kept
            // as they are, and unknown fields are dropped.
            override fun redact(value: PluginStoreDeleteKeysRequest): PluginStoreDeleteKeysRequest =
                PluginStoreDeleteKeysRequest(
                pluginId = value.pluginId,
                storeName = value.storeName,
                deleteKeys = value.deleteKeys.redactElements(ActionCallback.ADAPTER),
                unknownFields = ByteString.EMPTY
            )
        }
    }
}
