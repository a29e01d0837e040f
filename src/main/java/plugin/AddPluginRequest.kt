/*
 * Holds a two-field protobuf message, a plugin id and a staggered flag, and converts it to and
 * from the proto3 wire format through the ADAPTER in its companion. Encoding skips fields that
 * hold their defaults, so an empty id or a false flag adds no bytes, and decoding restores those
 * defaults when the tags are absent. Bytes under tags the adapter does not know are kept in
 * unknownFields, written back after the known fields, and included in equality and hashing.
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

class AddPluginRequest(
	pluginId: String = "",
	staggered: Boolean = false,
	unknownFields: ByteString = ByteString.EMPTY,
) : Message<AddPluginRequest, Nothing>(ADAPTER, unknownFields) {
	val pluginId: String = pluginId

	val staggered: Boolean = staggered

	override fun equals(other: Any?): Boolean {
		if (other === this) return true
		if (other !is AddPluginRequest) return false
		// Unknown bytes count here, so two requests with equal fields but different unrecognized
		// tags are not equal.
		if (unknownFields != other.unknownFields) return false
		if (pluginId != other.pluginId) return false
		if (staggered != other.staggered) return false
		return true
	}

	override fun hashCode(): Int {
		// The hash is cached in the base Message field, where zero means not yet computed, so a
		// hash that truly works out to zero is recomputed on every call.
		var result = super.hashCode
		if (result == 0) {
			result = unknownFields.hashCode()
			result = result * 37 + pluginId.hashCode()
			result = result * 37 + staggered.hashCode()
			super.hashCode = result
		}
		return result
	}

	override fun toString(): String {
		val result = mutableListOf<String>()
		result += "plugin_id=${sanitize(pluginId)}"
		result += "staggered=$staggered"
		return result.joinToString(", ", prefix = "AddPluginRequest{", postfix = "}")
	}

	override fun newBuilder(): Nothing =

	    throw AssertionError("Builders are deprecated and only available in proto2 syntax!")


	companion object {
		private const val serialVersionUID: Long = 0L

		@JvmField
		val ADAPTER: ProtoAdapter<AddPluginRequest> = object : ProtoAdapter<AddPluginRequest>(
			FieldEncoding.LENGTH_DELIMITED,
			AddPluginRequest::class,
			"type.googleapis.com/socket.plugin.AddPluginRequest",
			Syntax.PROTO_3,
			null,
			"socket/plugin.proto"
		) {
			override fun encodedSize(value: AddPluginRequest): Int {
				var size = value.unknownFields.size
				// Example: pluginId "abc" costs one tag byte, one length byte and three data
				// bytes, 5 in all; staggered true adds 2 more, so the total is 7 plus the size of
				// unknownFields.
				if (value.pluginId != "") size += ProtoAdapter.STRING.encodedSizeWithTag(1, value.pluginId)
				if (value.staggered != false)
					size += ProtoAdapter.BOOL.encodedSizeWithTag(2, value.staggered)
				return size
			}

			override fun encode(writer: ProtoWriter, value: AddPluginRequest) {
				if (value.pluginId != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.pluginId)
				if (value.staggered != false)
					ProtoAdapter.BOOL.encodeWithTag(writer, 2, value.staggered)
				writer.writeBytes(value.unknownFields)
			}

			// Reverse writing emits unknown fields first, then fields in descending tag order
			override fun encode(writer: ReverseProtoWriter, value: AddPluginRequest) {
				writer.writeBytes(value.unknownFields)
				if (value.staggered != false)
					ProtoAdapter.BOOL.encodeWithTag(writer, 2, value.staggered)
				if (value.pluginId != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.pluginId)
			}

			// Every field is kept as it is; only the unknown bytes are dropped.
			override fun redact(value: AddPluginRequest): AddPluginRequest = AddPluginRequest(

			    pluginId = value.pluginId,

			    staggered = value.staggered,

			    unknownFields = ByteString.EMPTY

			)


			override fun decode(reader: ProtoReader): AddPluginRequest {
				var pluginId: String = ""
				var staggered: Boolean = false
				val unknownFields = reader.beginMessage()
				while (true) {
					when (val tag = reader.nextTag()) {
						-1 -> break
						// If tag 1 appears more than once, the last value read wins.
						1 -> pluginId = ProtoAdapter.STRING.decode(reader)
						2 -> staggered = ProtoAdapter.BOOL.decode(reader)
						else -> reader.readUnknownField(tag)
					}
				}
				return AddPluginRequest(
					pluginId = pluginId,
					staggered = staggered,
					unknownFields = reader.endMessageAndGetUnknownFields(unknownFields)
				)
			}
		}
	}
}
