/*
 * Holds a protobuf response that names a plugin and the value under disabled_by, and converts it
 * to and from the proto3 wire format through the companion ADAPTER. The constructor has no default
 * arguments, so callers must pass both strings and the unknown bytes, while decode supplies empty
 * strings for missing tags. Empty strings are never written, and unknown tags are kept and written
 * back after the known fields.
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

class DisablePluginResponse(
	pluginId: String,
	disabledBy: String,
	unknownFields: ByteString,
) : Message<DisablePluginResponse, Nothing>(ADAPTER, unknownFields) {
	val pluginId: String = pluginId

	val disabledBy: String = disabledBy

	override fun equals(other: Any?): Boolean {
		if (other === this) return true
		if (other !is DisablePluginResponse) return false
		// Equality covers unknownFields as well as both strings.
		if (unknownFields != other.unknownFields) return false
		if (pluginId != other.pluginId) return false
		if (disabledBy != other.disabledBy) return false
		return true
	}

	override fun hashCode(): Int {
		// The hash is computed once and cached in the base class; a result of zero leaves the
		// cache looking empty, so in that case it is recomputed on each call.
		var result = super.hashCode
		if (result == 0) {
			result = unknownFields.hashCode()
			result = result * 37 + pluginId.hashCode()
			result = result * 37 + disabledBy.hashCode()
			super.hashCode = result
		}
		return result
	}

	override fun toString(): String {
		val result = mutableListOf<String>()
		result += "plugin_id=${sanitize(pluginId)}"
		// Both fields always appear in the text, whether empty or not.
		result += "disabled_by=${sanitize(disabledBy)}"
		return result.joinToString(", ", prefix = "DisablePluginResponse{", postfix = "}")
	}

	override fun newBuilder(): Nothing =

	    throw AssertionError("Builders are deprecated and only available in proto2 syntax!")


	companion object {
		private const val serialVersionUID: Long = 0L

		@JvmField
		val ADAPTER: ProtoAdapter<DisablePluginResponse> = object : ProtoAdapter<DisablePluginResponse>(
			FieldEncoding.LENGTH_DELIMITED,
			DisablePluginResponse::class,
			"type.googleapis.com/socket.plugin.DisablePluginResponse",
			Syntax.PROTO_3,
			null,
			"socket/plugin.proto"
		) {
			override fun encodedSize(value: DisablePluginResponse): Int {
				var size = value.unknownFields.size
				if (value.pluginId != "") size += ProtoAdapter.STRING.encodedSizeWithTag(1, value.pluginId)
				// Example: pluginId "p1" and disabledBy "abc" give 4 + 5 = 9 bytes plus
				// unknownFields, while two empty strings give just the unknown bytes.
				if (value.disabledBy != "") size += ProtoAdapter.STRING.encodedSizeWithTag(2, value.disabledBy)
				return size
			}

			override fun encode(writer: ProtoWriter, value: DisablePluginResponse) {
				if (value.pluginId != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.pluginId)
				if (value.disabledBy != "") ProtoAdapter.STRING.encodeWithTag(writer, 2, value.disabledBy)
				writer.writeBytes(value.unknownFields)
			}

			// Reverse writing emits unknown fields first, then fields in descending tag order
			override fun encode(writer: ReverseProtoWriter, value: DisablePluginResponse) {
				writer.writeBytes(value.unknownFields)
				// disabledBy goes first so that, read from the start, the bytes match the forward
				// encoding, with tag 1 ahead of tag 2.
				if (value.disabledBy != "") ProtoAdapter.STRING.encodeWithTag(writer, 2, value.disabledBy)
				if (value.pluginId != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.pluginId)
			}

			// Both strings are kept; only unknownFields is cleared.
			override fun redact(value: DisablePluginResponse): DisablePluginResponse = DisablePluginResponse(

			    pluginId = value.pluginId,

			    disabledBy = value.disabledBy,

			    unknownFields = ByteString.EMPTY

			)


			override fun decode(reader: ProtoReader): DisablePluginResponse {
				var pluginId: String = ""
				// These defaults match what encode skips, so a missing tag and an empty string
				// decode to the same value.
				var disabledBy: String = ""
				val unknownFields = reader.beginMessage()
				while (true) {
					when (val tag = reader.nextTag()) {
						-1 -> break
						1 -> pluginId = ProtoAdapter.STRING.decode(reader)
						2 -> disabledBy = ProtoAdapter.STRING.decode(reader)
						else -> reader.readUnknownField(tag)
					}
				}
				return DisablePluginResponse(
					pluginId = pluginId,
					disabledBy = disabledBy,
					unknownFields = reader.endMessageAndGetUnknownFields(unknownFields)
				)
			}
		}
	}
}
