/*
 * Encodes the room's peers as repeated SocketPeer messages under field 1 and decodes them back in
 * wire order. Tags other than 1 are kept as unknown fields and written after the peers. An empty
 * list writes no field and decodes as an empty list.
 */
package socket

import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.Syntax.PROTO_3
import okio.ByteString

/** The room socket's answer to GET_ROOM_PEERS_INFO: the peers already in the room. */
class RoomPeersInfoResponse(
  val peers: List<SocketPeer> = emptyList(),
  unknownFields: ByteString = ByteString.EMPTY
) : Message<RoomPeersInfoResponse, Nothing>(ADAPTER, unknownFields) {
  /**
   * No builder exists; this always throws, so new values come from the constructor.
   */
  public override fun newBuilder(): Nothing = throw
      AssertionError("Builders are deprecated and only available in proto2 syntax!")

  public companion object {
    @JvmField
    public val ADAPTER: ProtoAdapter<RoomPeersInfoResponse> = object : ProtoAdapter<RoomPeersInfoResponse>(
      FieldEncoding.LENGTH_DELIMITED,
      RoomPeersInfoResponse::class,
      "type.googleapis.com/socket.RoomPeersInfoResponse",
      PROTO_3,
      null,
      "socket/room.proto"
    ) {
      public override fun encodedSize(`value`: RoomPeersInfoResponse): Int =
          value.unknownFields.size + SocketPeer.ADAPTER.asRepeated().encodedSizeWithTag(1, value.peers)

      public override fun encode(writer: ProtoWriter, `value`: RoomPeersInfoResponse) {
        SocketPeer.ADAPTER.asRepeated().encodeWithTag(writer, 1, value.peers)
        writer.writeBytes(value.unknownFields)
      }

      public override fun decode(reader: ProtoReader): RoomPeersInfoResponse {
        val peers = mutableListOf<SocketPeer>()
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            // Each tag-1 entry is one whole peer message, read by SocketPeer's own adapter.
            1 -> peers.add(SocketPeer.ADAPTER.decode(reader))
            else -> reader.readUnknownField(tag)
          }
        }
        return RoomPeersInfoResponse(peers, unknownFields)
      }

      public override fun redact(`value`: RoomPeersInfoResponse): RoomPeersInfoResponse =
          RoomPeersInfoResponse(value.peers.map(SocketPeer.ADAPTER::redact))
    }
  }
}
