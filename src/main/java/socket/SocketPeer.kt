/*
 * Carries a room socket peer through the Wire proto3 adapter in the companion: five string fields
 * numbered 1 to 5, then any unknown fields kept from decoding. encodedSize and encode must skip
 * the same fields. Otherwise the length prefix that a parent message writes for the peer will not
 * match its bytes. Decode starts every field at its default and overwrites it per tag, so a field
 * that repeats keeps its last value.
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
 * A peer of the room socket as it joins or is listed: ids, display name and preset. Fields at
 * their proto3 default are not written; customId stays null when absent.
 */
class SocketPeer(
  val id: String = "",
  val userId: String = "",
  val name: String = "",
  val customId: String? = null,
  val preset_name: String = "",
  unknownFields: ByteString = ByteString.EMPTY
) : Message<SocketPeer, Nothing>(ADAPTER, unknownFields) {
  public override fun newBuilder(): Nothing = throw
      AssertionError("Builders are deprecated and only available in proto2 syntax!")

  public companion object {
    @JvmField
    public val ADAPTER: ProtoAdapter<SocketPeer> = object : ProtoAdapter<SocketPeer>(
      FieldEncoding.LENGTH_DELIMITED,
      SocketPeer::class,
      "type.googleapis.com/socket.SocketPeer",
      PROTO_3,
      null,
      "socket/room.proto"
    ) {
      public override fun encodedSize(`value`: SocketPeer): Int {
        var size = value.unknownFields.size
        // Each written string costs a tag byte, a length varint and its UTF-8 bytes. For example,
        // id "abc" adds 1 + 1 + 3 = 5.
        if (value.id != "") size += ProtoAdapter.STRING.encodedSizeWithTag(1, value.id)
        if (value.userId != "") size += ProtoAdapter.STRING.encodedSizeWithTag(2, value.userId)
        if (value.name != "") size += ProtoAdapter.STRING.encodedSizeWithTag(3, value.name)
        // customId has no empty check. A null adds nothing, but an empty string is written, so ""
        // and null stay distinct on the wire and after decoding.
        size += ProtoAdapter.STRING.encodedSizeWithTag(4, value.customId)
        if (value.preset_name != "") size += ProtoAdapter.STRING.encodedSizeWithTag(5, value.preset_name)
        return size
      }

      public override fun encode(writer: ProtoWriter, `value`: SocketPeer) {
        if (value.id != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.id)
        if (value.userId != "") ProtoAdapter.STRING.encodeWithTag(writer, 2, value.userId)
        if (value.name != "") ProtoAdapter.STRING.encodeWithTag(writer, 3, value.name)
        ProtoAdapter.STRING.encodeWithTag(writer, 4, value.customId)
        if (value.preset_name != "") ProtoAdapter.STRING.encodeWithTag(writer, 5, value.preset_name)
        writer.writeBytes(value.unknownFields)
      }

      // A tag outside 1 to 5 is read past and kept in unknownFields, which encode writes back
      // unchanged.
      public override fun decode(reader: ProtoReader): SocketPeer {
        var id = ""
        var userId = ""
        var name = ""
        var customId: String? = null
        var presetName = ""
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            1 -> id = ProtoAdapter.STRING.decode(reader)
            2 -> userId = ProtoAdapter.STRING.decode(reader)
            3 -> name = ProtoAdapter.STRING.decode(reader)
            4 -> customId = ProtoAdapter.STRING.decode(reader)
            5 -> presetName = ProtoAdapter.STRING.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        return SocketPeer(id, userId, name, customId, presetName, unknownFields)
      }

      // Keeps every field and drops only the unknown fields.
      public override fun redact(`value`: SocketPeer): SocketPeer =
          SocketPeer(value.id, value.userId, value.name, value.customId, value.preset_name)
    }
  }
}
