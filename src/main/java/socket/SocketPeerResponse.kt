/*
 * Carries the reply to JOIN_ROOM through the Wire proto3 adapter in the companion: the registered
 * peer as field 1, the waitlisted flag as field 2 and the waiting peers as repeated field 3.
 * encodedSize adds up the same three fields that encode writes, in the same order, so any change
 * to a field must touch both. Decode collects field 3 one entry per tag, so the list keeps the
 * order in which entries arrive.
 */
package socket

import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.Syntax.PROTO_3
import okio.ByteString

/**
 * The room socket's answer to JOIN_ROOM: this client's own peer as the room registered it (1),
 * whether it is held in the waiting room (2), and who waits there when a host joins (3).
 */
class SocketPeerResponse(
  val peer: SocketPeer? = null,
  val waitlisted: Boolean = false,
  val waitlistedPeers: List<WaitingRoomRequest> = emptyList(),
  unknownFields: ByteString = ByteString.EMPTY
) : Message<SocketPeerResponse, Nothing>(ADAPTER, unknownFields) {
  public override fun newBuilder(): Nothing = throw
      AssertionError("Builders are deprecated and only available in proto2 syntax!")

  public companion object {
    @JvmField
    public val ADAPTER: ProtoAdapter<SocketPeerResponse> = object : ProtoAdapter<SocketPeerResponse>(
      FieldEncoding.LENGTH_DELIMITED,
      SocketPeerResponse::class,
      "type.googleapis.com/socket.SocketPeerResponse",
      PROTO_3,
      null,
      "socket/room.proto"
    ) {
      // The flag is counted whether true or false, two bytes either way. A null peer and an empty
      // waitlist each count zero.
      public override fun encodedSize(`value`: SocketPeerResponse): Int =
          value.unknownFields.size + SocketPeer.ADAPTER.encodedSizeWithTag(1, value.peer) + BOOL.encodedSizeWithTag(2, value.waitlisted) +
              WaitingRoomRequest.ADAPTER.asRepeated().encodedSizeWithTag(3, value.waitlistedPeers)

      public override fun encode(writer: ProtoWriter, `value`: SocketPeerResponse) {
        SocketPeer.ADAPTER.encodeWithTag(writer, 1, value.peer)
        BOOL.encodeWithTag(writer, 2, value.waitlisted)
        WaitingRoomRequest.ADAPTER.asRepeated().encodeWithTag(writer, 3, value.waitlistedPeers)
        writer.writeBytes(value.unknownFields)
      }

      public override fun decode(reader: ProtoReader): SocketPeerResponse {
        var peer: SocketPeer? = null
        var waitlisted = false
        val waitlistedPeers = mutableListOf<WaitingRoomRequest>()
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            1 -> peer = SocketPeer.ADAPTER.decode(reader)
            2 -> waitlisted = BOOL.decode(reader)
            // Each tag-3 entry is a whole WaitingRoomRequest that is appended rather than
            // replacing the last one, so no waiting peer is lost.
            3 -> waitlistedPeers.add(WaitingRoomRequest.ADAPTER.decode(reader))
            else -> reader.readUnknownField(tag)
          }
        }
        return SocketPeerResponse(peer, waitlisted, waitlistedPeers, unknownFields)
      }

      // Only the peer is redacted and this message's unknown fields dropped; the waiting peers are
      // passed through as they are.
      public override fun redact(`value`: SocketPeerResponse): SocketPeerResponse =
          SocketPeerResponse(value.peer?.let(SocketPeer.ADAPTER::redact), value.waitlisted, value.waitlistedPeers)
    }
  }
}
