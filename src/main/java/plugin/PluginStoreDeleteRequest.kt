/*
 * Immutable proto3 request naming a plugin id and a store name, serialized to and from wire bytes
 * by its companion ADAPTER. Encoding writes field 1, then field 2, then any unknown-field bytes
 * carried over from decoding, and encodedSize predicts exactly that byte count. Empty strings are
 * treated as absent: they are not written, and a missing field decodes to an empty string. As a
 * result, the two cases cannot be told apart after a round trip. No builder exists, so a new
 * instance is needed to change a value.
 */
package plugin

import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.ReverseProtoWriter
import com.squareup.wire.Syntax
import com.squareup.wire.internal.sanitize
import okio.ByteString

class PluginStoreDeleteRequest(
    pluginId: String = "",
    storeName: String = "",
    unknownFields: ByteString = ByteString.EMPTY
) : Message<PluginStoreDeleteRequest, Nothing>(ADAPTER, unknownFields) {
    val pluginId: String = pluginId

    val storeName: String = storeName

    // Builders are not generated for this message.
    override fun newBuilder(): Nothing = throw AssertionError("Builders are not supported")

    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is PluginStoreDeleteRequest) return false
        // Unknown-field bytes take part in equality, so a decoded message carrying extra fields
        // differs from one built locally with the same two strings.
        if (unknownFields != other.unknownFields) return false
        if (pluginId != other.pluginId) return false
        if (storeName != other.storeName) return false
        return true
    }

    override fun hashCode(): Int {
        // The result is cached in the base Message. A computed value of 0 is not kept, so it is
        // recomputed on every call.
        var result = super.hashCode
        if (result == 0) {
            result = unknownFields.hashCode()
            result = result * 37 + pluginId.hashCode()
            result = result * 37 + storeName.hashCode()
            super.hashCode = result
        }
        return result
    }

    override fun toString(): String {
        val result = mutableListOf<String>()
        result += """plugin_id=${sanitize(pluginId)}"""
        // Both strings are printed even when empty, unlike the wire form, which skips empty
        // strings.
        result += """store_name=${sanitize(storeName)}"""
        return result.joinToString(prefix = "PluginStoreDeleteRequest{", separator = ", ", postfix = "}")
    }

    companion object {
        private const val serialVersionUID: Long = 0L

        /**
         * The shared adapter for this type, passed to the Message constructor; the type URL and
         * proto path identify socket.plugin.PluginStoreDeleteRequest.
         */
        @JvmField val ADAPTER: ProtoAdapter<PluginStoreDeleteRequest> = object :
            ProtoAdapter<PluginStoreDeleteRequest>(
            FieldEncoding.LENGTH_DELIMITED, 
            PluginStoreDeleteRequest::class, 
            "type.googleapis.com/socket.plugin.PluginStoreDeleteRequest", 
            Syntax.PROTO_3, 
            null, 
            "socket/plugin.proto"
        ) {
            // Sums the same conditional terms that encode writes. Example: plugin id "p1" costs 1
            // tag + 1 length + 2 = 4, and an empty store name adds 0, so the total is 4 plus any
            // unknown-field bytes.
            override fun encodedSize(value: PluginStoreDeleteRequest): Int {
                var size = value.unknownFields.size
                if (value.pluginId != "") size += ProtoAdapter.STRING.encodedSizeWithTag(1, value.pluginId)
                if (value.storeName != "") size += ProtoAdapter.STRING.encodedSizeWithTag(2, value.storeName)
                return size
            }

            override fun encode(writer: ProtoWriter, value: PluginStoreDeleteRequest) {
                if (value.pluginId != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.pluginId)
                if (value.storeName != "") ProtoAdapter.STRING.encodeWithTag(writer, 2, value.storeName)
                writer.writeBytes(value.unknownFields)
            }

            // ReverseProtoWriter writes back to front, so unknown fields go first and field 1 goes
            // last, giving the forward layout of 1, 2, unknown.
            override fun encode(writer: ReverseProtoWriter, value: PluginStoreDeleteRequest) {
                writer.writeBytes(value.unknownFields)
                if (value.storeName != "") ProtoAdapter.STRING.encodeWithTag(writer, 2, value.storeName)
                if (value.pluginId != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.pluginId)
            }

            override fun decode(reader: ProtoReader): PluginStoreDeleteRequest {
                var pluginId: String = ""
                var storeName: String = ""
                // Tags other than 1 and 2 are kept through readUnknownField and returned by
                // forEachTag for re-encoding. A repeated known tag overwrites the earlier value.
                val unknownFields = reader.forEachTag { tag ->
                    when (tag) {
                        1 -> pluginId = ProtoAdapter.STRING.decode(reader)
                        2 -> storeName = ProtoAdapter.STRING.decode(reader)
                        else -> reader.readUnknownField(tag)
                    }
                }
                return PluginStoreDeleteRequest(
                    pluginId = pluginId,
                    storeName = storeName,
                    unknownFields = unknownFields
                )
            }

            // Neither string is marked redacted, so both survive and only the unknown fields are
            // cleared.
            override fun redact(value: PluginStoreDeleteRequest): PluginStoreDeleteRequest =
                PluginStoreDeleteRequest(
                pluginId = value.pluginId,
                storeName = value.storeName,
                unknownFields = ByteString.EMPTY
            )
        }
    }
}
