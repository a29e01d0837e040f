/*
 * Holds a plugin id string and an opaque byte payload as an immutable proto3 message, and converts
 * it to and from protobuf wire bytes. All serialization goes through the companion ADAPTER.
 * encodedSize and both encode overloads lay out field 1 (plugin id), then field 2 (payload), then
 * any unknown-field bytes. decode accepts tags in any order and rebuilds an instance. Fields equal
 * to their proto3 defaults, the empty string and ByteString.EMPTY, are never written, so they
 * decode back to those same defaults. Instances cannot be edited; a changed value needs a fresh
 * constructor call.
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

class PluginEventToRoomRequest(
    pluginId: String = "",
    pluginData: ByteString = ByteString.EMPTY,
    unknownFields: ByteString = ByteString.EMPTY
) : Message<PluginEventToRoomRequest, Nothing>(ADAPTER, unknownFields) {
    val pluginId: String = pluginId

    /**
     * The payload is carried as-is; nothing here parses or checks its contents.
     */
    val pluginData: ByteString = pluginData

    // Builders are not generated for this message.
    override fun newBuilder(): Nothing = throw AssertionError("Builders are not supported")

    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is PluginEventToRoomRequest) return false
        // Unknown fields count toward equality, so two messages with the same id and payload but
        // different unrecognized bytes are not equal.
        if (unknownFields != other.unknownFields) return false
        if (pluginId != other.pluginId) return false
        if (pluginData != other.pluginData) return false
        return true
    }

    override fun hashCode(): Int {
        // super.hashCode caches the result in the base Message, and 0 means not yet computed, so a
        // hash that happens to come out as 0 is recomputed on every call.
        var result = super.hashCode
        if (result == 0) {
            result = unknownFields.hashCode()
            result = result * 37 + pluginId.hashCode()
            result = result * 37 + pluginData.hashCode()
            super.hashCode = result
        }
        return result
    }

    override fun toString(): String {
        val result = mutableListOf<String>()
        result += """plugin_id=${sanitize(pluginId)}"""
        // The payload is printed through ByteString's own toString rather than sanitize, and it
        // appears even when empty.
        result += """plugin_data=$pluginData"""
        return result.joinToString(prefix = "PluginEventToRoomRequest{", separator = ", ", postfix = "}")
    }

    companion object {
        private const val serialVersionUID: Long = 0L

        /**
         * A single shared adapter, passed to the Message constructor and used for all sizing,
         * encoding, decoding and redaction. The type URL and proto path name the schema entry
         * socket.plugin.PluginEventToRoomRequest.
         */
        @JvmField val ADAPTER: ProtoAdapter<PluginEventToRoomRequest> = object :
            ProtoAdapter<PluginEventToRoomRequest>(
            FieldEncoding.LENGTH_DELIMITED, 
            PluginEventToRoomRequest::class, 
            "type.googleapis.com/socket.plugin.PluginEventToRoomRequest", 
            Syntax.PROTO_3, 
            null, 
            "socket/plugin.proto"
        ) {
            // Must add up exactly the bytes that encode writes. Example: plugin id "abc" costs 1
            // tag byte + 1 length byte + 3 = 5; a 200-byte payload costs 1 + 2 (varint 200) + 200
            // = 203; with no unknown fields the total is 208.
            override fun encodedSize(value: PluginEventToRoomRequest): Int {
                var size = value.unknownFields.size
                if (value.pluginId != "") size += ProtoAdapter.STRING.encodedSizeWithTag(1, value.pluginId)
                if (value.pluginData != ByteString.EMPTY) size +=
                        ProtoAdapter.BYTES.encodedSizeWithTag(2, value.pluginData)
                return size
            }

            override fun encode(writer: ProtoWriter, value: PluginEventToRoomRequest) {
                if (value.pluginId != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.pluginId)
                if (value.pluginData != ByteString.EMPTY) ProtoAdapter.BYTES.encodeWithTag(writer, 2,
                        value.pluginData)
                writer.writeBytes(value.unknownFields)
            }

            // ReverseProtoWriter fills its buffer from the end, so the steps run in reverse here
            // to produce the same byte layout as the forward encode: field 1, field 2, then
            // unknown fields.
            override fun encode(writer: ReverseProtoWriter, value: PluginEventToRoomRequest) {
                writer.writeBytes(value.unknownFields)
                if (value.pluginData != ByteString.EMPTY) ProtoAdapter.BYTES.encodeWithTag(writer, 2,
                        value.pluginData)
                if (value.pluginId != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.pluginId)
            }

            override fun decode(reader: ProtoReader): PluginEventToRoomRequest {
                var pluginId: String = ""
                var pluginData: ByteString = ByteString.EMPTY
                // forEachTag loops to the end of the message and returns the bytes kept by
                // readUnknownField, so fields this schema does not know survive a decode and
                // re-encode. If tag 1 or 2 repeats, the last value wins.
                val unknownFields = reader.forEachTag { tag ->
                    when (tag) {
                        1 -> pluginId = ProtoAdapter.STRING.decode(reader)
                        2 -> pluginData = ProtoAdapter.BYTES.decode(reader)
                        else -> reader.readUnknownField(tag)
                    }
                }
                return PluginEventToRoomRequest(
                    pluginId = pluginId,
                    pluginData = pluginData,
                    unknownFields = unknownFields
                )
            }

            // No field is marked redacted, so the id and payload are kept and only the unknown
            // fields are dropped.
            override fun redact(value: PluginEventToRoomRequest): PluginEventToRoomRequest =
                PluginEventToRoomRequest(
                pluginId = value.pluginId,
                pluginData = value.pluginData,
                unknownFields = ByteString.EMPTY
            )
        }
    }
}
