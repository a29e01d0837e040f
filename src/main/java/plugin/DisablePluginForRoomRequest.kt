/*
 * Holds a one-field protobuf request carrying a plugin id, and converts it to and from the proto3
 * wire format through the companion ADAPTER. An empty id counts as the default and writes nothing.
 * An encoded request with an empty id and no unknown fields is therefore zero bytes long, and it
 * decodes back to an empty id.
 */
package plugin

import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.ReverseProtoWriter
import com.squareup.wire.Syntax
import com.squareup.wire.`internal`.sanitize
import okio.ByteString

class DisablePluginForRoomRequest(
	pluginId: String = "",
	unknownFields: ByteString = ByteString.EMPTY,
) : Message<DisablePluginForRoomRequest, Nothing>(ADAPTER, unknownFields) {
	val pluginId: String = pluginId

	override fun equals(other: Any?): Boolean {
		if (other === this) return true
		if (other !is DisablePluginForRoomRequest) return false
		// Unknown bytes take part in equality, so the same id with different unrecognized tags
		// compares unequal.
		if (unknownFields != other.unknownFields) return false
		if (pluginId != other.pluginId) return false
		return true
	}

	override fun hashCode(): Int {
		// Zero marks the cached value as not yet computed, so the hash is built from unknownFields
		// and then pluginId once and reused afterwards.
		var result = super.hashCode
		if (result == 0) {
			result = unknownFields.hashCode()
			result = result * 37 + pluginId.hashCode()
			super.hashCode = result
		}
		return result
	}

	override fun toString(): String {
		val result = mutableListOf<String>()
		result += "plugin_id=${sanitize(pluginId)}"
		return result.joinToString(", ", prefix = "DisablePluginForRoomRequest{", postfix = "}")
	}

	override fun newBuilder(): Nothing =

	    throw AssertionError("Builders are deprecated and only available in proto2 syntax!")


	companion object {
		private const val serialVersionUID: Long = 0L

		@JvmField
		val ADAPTER: ProtoAdapter<DisablePluginForRoomRequest> = object :
			ProtoAdapter<DisablePluginForRoomRequest>(
			    FieldEncoding.LENGTH_DELIMITED,
			    DisablePluginForRoomRequest::class,
			    "type.googleapis.com/socket.plugin.DisablePluginForRoomRequest",
			    Syntax.PROTO_3,
			    null,
			    "socket/plugin.proto"
			) {
			override fun encodedSize(value: DisablePluginForRoomRequest): Int {
				var size = value.unknownFields.size
				// An id of 10 ASCII characters adds 1 tag byte, 1 length byte and 10 data bytes,
				// 12 in all.
				if (value.pluginId != "") size += ProtoAdapter.STRING.encodedSizeWithTag(1, value.pluginId)
				return size
			}

			override fun encode(writer: ProtoWriter, value: DisablePluginForRoomRequest) {
				if (value.pluginId != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.pluginId)
				writer.writeBytes(value.unknownFields)
			}

			// Reverse writing emits unknown fields first, then fields in descending tag order
			override fun encode(writer: ReverseProtoWriter, value: DisablePluginForRoomRequest) {
				writer.writeBytes(value.unknownFields)
				if (value.pluginId != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.pluginId)
			}

			// Redaction keeps the id and clears only unknownFields.
			override fun redact(value: DisablePluginForRoomRequest): DisablePluginForRoomRequest = DisablePluginForRoomRequest(

			    pluginId = value.pluginId,

			    unknownFields = ByteString.EMPTY

			)


			override fun decode(reader: ProtoReader): DisablePluginForRoomRequest {
				var pluginId: String = ""
				val unknownFields = reader.beginMessage()
				while (true) {
					when (val tag = reader.nextTag()) {
						-1 -> break
						// A repeated tag 1 overwrites the earlier value, so the last one read is
						// kept.
						1 -> pluginId = ProtoAdapter.STRING.decode(reader)
						else -> reader.readUnknownField(tag)
					}
				}
				// endMessageAndGetUnknownFields takes the token returned by beginMessage, so the
				// two calls must bracket the tag loop.
				return DisablePluginForRoomRequest(
					pluginId = pluginId,
					unknownFields = reader.endMessageAndGetUnknownFields(unknownFields)
				)
			}
		}
	}
}
