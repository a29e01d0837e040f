/*
 * Holds a protobuf request that pairs a plugin id with a list of peer ids, and converts it to and
 * from the proto3 wire format through the companion ADAPTER. The constructor stores a read-only
 * copy of the peer list, so later changes to the caller's list do not reach the message. Encoding
 * writes the id under tag 1 only when it is non-empty, and writes each peer id as its own tag 2
 * entry. Decoding gathers those entries in order and keeps unknown tags as raw bytes for
 * re-encoding.
 */
package plugin

import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.ReverseProtoWriter
import com.squareup.wire.Syntax
import com.squareup.wire.`internal`.immutableCopyOf
import com.squareup.wire.`internal`.sanitize
import okio.ByteString

class DisablePluginForPeersRequest(
	pluginId: String = "",
	peerIds: List<String> = listOf(),
	unknownFields: ByteString = ByteString.EMPTY,
) : Message<DisablePluginForPeersRequest, Nothing>(ADAPTER, unknownFields) {
	val pluginId: String = pluginId

	/**
	 * The copy is read-only, so the message cannot be changed through this list after
	 * construction.
	 */
	val peerIds: List<String> = immutableCopyOf("peer_ids", peerIds)

	override fun equals(other: Any?): Boolean {
		if (other === this) return true
		if (other !is DisablePluginForPeersRequest) return false
		if (unknownFields != other.unknownFields) return false
		if (pluginId != other.pluginId) return false
		if (peerIds != other.peerIds) return false
		return true
	}

	override fun hashCode(): Int {
		var result = super.hashCode
		if (result == 0) {
			result = unknownFields.hashCode()
			result = result * 37 + pluginId.hashCode()
			result = result * 37 + peerIds.hashCode()
			super.hashCode = result
		}
		return result
	}

	override fun toString(): String {
		val result = mutableListOf<String>()
		result += "plugin_id=${sanitize(pluginId)}"
		// An empty list is left out of the text, while plugin_id always appears, even when empty.
		if (peerIds.isNotEmpty()) result += "peer_ids=${sanitize(peerIds)}"
		return result.joinToString(", ", prefix = "DisablePluginForPeersRequest{", postfix = "}")
	}

	override fun newBuilder(): Nothing =

	    throw AssertionError("Builders are deprecated and only available in proto2 syntax!")


	companion object {
		private const val serialVersionUID: Long = 0L

		@JvmField
		val ADAPTER: ProtoAdapter<DisablePluginForPeersRequest> = object :
			ProtoAdapter<DisablePluginForPeersRequest>(
			    FieldEncoding.LENGTH_DELIMITED,
			    DisablePluginForPeersRequest::class,
			    "type.googleapis.com/socket.plugin.DisablePluginForPeersRequest",
			    Syntax.PROTO_3,
			    null,
			    "socket/plugin.proto"
			) {
			override fun encodedSize(value: DisablePluginForPeersRequest): Int {
				var size = value.unknownFields.size
				if (value.pluginId != "") size += ProtoAdapter.STRING.encodedSizeWithTag(1, value.pluginId)
				// The repeated adapter adds one tag, one length and the data for each element, and
				// gives 0 for an empty list; for ["a", "bc"] that is 3 + 4 = 7 bytes.
				size += ProtoAdapter.STRING.asRepeated().encodedSizeWithTag(2, value.peerIds)
				return size
			}

			override fun encode(writer: ProtoWriter, value: DisablePluginForPeersRequest) {
				if (value.pluginId != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.pluginId)
				ProtoAdapter.STRING.asRepeated().encodeWithTag(writer, 2, value.peerIds)
				writer.writeBytes(value.unknownFields)
			}

			// Reverse writing emits unknown fields first, then fields in descending tag order
			override fun encode(writer: ReverseProtoWriter, value: DisablePluginForPeersRequest) {
				writer.writeBytes(value.unknownFields)
				// The list goes before the id here because the reverse writer fills its output
				// from the end.
				ProtoAdapter.STRING.asRepeated().encodeWithTag(writer, 2, value.peerIds)
				if (value.pluginId != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.pluginId)
			}

			// The peer list is passed on unchanged; only the unknown bytes are dropped.
			override fun redact(value: DisablePluginForPeersRequest): DisablePluginForPeersRequest = DisablePluginForPeersRequest(

			    pluginId = value.pluginId,

			    peerIds = value.peerIds,

			    unknownFields = ByteString.EMPTY

			)


			override fun decode(reader: ProtoReader): DisablePluginForPeersRequest {
				var pluginId: String = ""
				val peerIds = mutableListOf<String>()
				val unknownFields = reader.beginMessage()
				while (true) {
					when (val tag = reader.nextTag()) {
						-1 -> break
						1 -> pluginId = ProtoAdapter.STRING.decode(reader)
						// Each tag 2 entry appends one peer id, so wire order becomes list order
						// and duplicates are kept.
						2 -> peerIds.add(ProtoAdapter.STRING.decode(reader))
						else -> reader.readUnknownField(tag)
					}
				}
				return DisablePluginForPeersRequest(
					pluginId = pluginId,
					peerIds = peerIds,
					unknownFields = reader.endMessageAndGetUnknownFields(unknownFields)
				)
			}
		}
	}
}
