/*
 * Encodes and decodes the room socket's JOIN_ROOM request as proto3 bytes through the Wire adapter
 * in the companion. encodedSize and encode walk the same fields in the same order: peer as field
 * 1, customParticipantId as field 2, then any unknown fields kept from an earlier decode. Decode
 * reads these back.
 */
package socket

import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.Syntax.PROTO_3
import okio.ByteString

/** The room socket's JOIN_ROOM request: the joining peer and its custom participant id. */
class SocketJoinRequest(
  val peer: SocketPeer? = null,
  val customParticipantId: String = "",
  unknownFields: ByteString = ByteString.EMPTY
) : Message<SocketJoinRequest, Nothing>(ADAPTER, unknownFields) {
  /**
   * Proto3 messages here have no builder, so build copies with the constructor's named arguments.
   */
  public override fun newBuilder(): Nothing = throw
      AssertionError("Builders are deprecated and only available in proto2 syntax!")

  public companion object {
    @JvmField
    public val ADAPTER: ProtoAdapter<SocketJoinRequest> = object : ProtoAdapter<SocketJoinRequest>(
      FieldEncoding.LENGTH_DELIMITED,
      SocketJoinRequest::class,
      "type.googleapis.com/socket.SocketJoinRequest",
      PROTO_3,
      null,
      "socket/room.proto"
    ) {
      public override fun encodedSize(`value`: SocketJoinRequest): Int {
        var size = value.unknownFields.size
        size += SocketPeer.ADAPTER.encodedSizeWithTag(1, value.peer)
        // Only a non-empty id is counted, which matches what encode writes. For example, "p1" adds
        // one tag byte, one length byte and two text bytes, 4 in all.
        if (value.customParticipantId != "") size += ProtoAdapter.STRING.encodedSizeWithTag(2, value.customParticipantId)
        return size
      }

      public override fun encode(writer: ProtoWriter, `value`: SocketJoinRequest) {
        // A null peer writes nothing, because Wire's encodeWithTag skips null values.
        SocketPeer.ADAPTER.encodeWithTag(writer, 1, value.peer)
        if (value.customParticipantId != "") ProtoAdapter.STRING.encodeWithTag(writer, 2, value.customParticipantId)
        writer.writeBytes(value.unknownFields)
      }

      public override fun decode(reader: ProtoReader): SocketJoinRequest {
        var peer: SocketPeer? = null
        var customParticipantId = ""
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            1 -> peer = SocketPeer.ADAPTER.decode(reader)
            2 -> customParticipantId = ProtoAdapter.STRING.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        // Fields absent from the bytes keep their defaults: a null peer and an empty id.
        return SocketJoinRequest(peer, customParticipantId, unknownFields)
      }

      // Redacts the peer through SocketPeer's adapter and drops the unknown fields; the id passes
      // through unchanged.
      public override fun redact(`value`: SocketJoinRequest): SocketJoinRequest =
          SocketJoinRequest(value.peer?.let(SocketPeer.ADAPTER::redact), value.customParticipantId)
    }
  }
}
