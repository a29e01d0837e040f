/*
 * Holds a message type (field 1) and its content text (field 2) for the room, plus the adapter
 * that converts it to and from protobuf bytes. Zero and empty values are skipped when writing and
 * are also the values decode starts from, so an all-default request encodes to only its unknown
 * bytes and decodes back with the same fields.
 */
package chatproto

import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.ReverseProtoWriter
import com.squareup.wire.Syntax.PROTO_3
import okio.ByteString

/** Sends a chat message of the given type to the whole room. */
class SendToRoomRequest(
  val type: Int = 0,
  val content: String = "",
  unknownFields: ByteString = ByteString.EMPTY
) : Message<SendToRoomRequest, Nothing>(ADAPTER, unknownFields) {
  override fun newBuilder(): Nothing = throw AssertionError("Builders are deprecated and only available in proto2 syntax!")

  companion object {
    @JvmField
    val ADAPTER: ProtoAdapter<SendToRoomRequest> = object : ProtoAdapter<SendToRoomRequest>(
      FieldEncoding.LENGTH_DELIMITED, SendToRoomRequest::class, "type.googleapis.com/chat.SendToRoomRequest", PROTO_3, null, "chat/chat.proto"
    ) {
      override fun encodedSize(`value`: SendToRoomRequest): Int {
        var size = value.unknownFields.size
        // INT32 writes a negative type as a ten-byte varint, so -1 costs eleven bytes with its
        // tag, while 5 costs two.
        if (value.type != 0) size += ProtoAdapter.INT32.encodedSizeWithTag(1, value.type)
        if (value.content != "") size += ProtoAdapter.STRING.encodedSizeWithTag(2, value.content)
        return size
      }

      override fun encode(writer: ProtoWriter, `value`: SendToRoomRequest) {
        if (value.type != 0) ProtoAdapter.INT32.encodeWithTag(writer, 1, value.type)
        if (value.content != "") ProtoAdapter.STRING.encodeWithTag(writer, 2, value.content)
        writer.writeBytes(value.unknownFields)
      }

      override fun encode(writer: ReverseProtoWriter, `value`: SendToRoomRequest) {
        writer.writeBytes(value.unknownFields)
        // Content goes in before type because the reverse writer fills from the end.
        if (value.content != "") ProtoAdapter.STRING.encodeWithTag(writer, 2, value.content)
        if (value.type != 0) ProtoAdapter.INT32.encodeWithTag(writer, 1, value.type)
      }

      override fun decode(reader: ProtoReader): SendToRoomRequest {
        var type: Int = 0
        var content: String = ""
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            // A repeated tag overwrites, so the last value read wins.
            1 -> type = ProtoAdapter.INT32.decode(reader)
            2 -> content = ProtoAdapter.STRING.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        return SendToRoomRequest(type = type, content = content, unknownFields = unknownFields)
      }

      // Copies type and content and drops the unknown bytes.
      override fun redact(`value`: SendToRoomRequest): SendToRoomRequest = SendToRoomRequest(type = value.type, content = value.content)
    }
  }
}
