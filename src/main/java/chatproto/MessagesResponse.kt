/*
 * Wraps a list of chat messages as one protobuf message with a single repeated field, tag 1, and
 * uses ChatMessageDto's adapter for each entry. Encoding writes each message as its own
 * length-delimited tag-1 entry. Decoding appends entries in the order read, so the list's order
 * survives a round trip.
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

/** The room's chat history, oldest first. */
class MessagesResponse(
  val messages: List<ChatMessageDto> = emptyList(),
  unknownFields: ByteString = ByteString.EMPTY
) : Message<MessagesResponse, Nothing>(ADAPTER, unknownFields) {
  override fun newBuilder(): Nothing = throw AssertionError("Builders are deprecated and only available in proto2 syntax!")

  companion object {
    @JvmField
    val ADAPTER: ProtoAdapter<MessagesResponse> = object : ProtoAdapter<MessagesResponse>(
      FieldEncoding.LENGTH_DELIMITED, MessagesResponse::class, "type.googleapis.com/chat.MessagesResponse", PROTO_3, null, "chat/chat.proto"
    ) {
      override fun encodedSize(`value`: MessagesResponse): Int {
        var size = value.unknownFields.size
        // An empty list adds nothing, so an empty response sizes to just its unknown bytes, which
        // is zero for a freshly built one.
        size += ChatMessageDto.ADAPTER.asRepeated().encodedSizeWithTag(1, value.messages)
        return size
      }

      override fun encode(writer: ProtoWriter, `value`: MessagesResponse) {
        ChatMessageDto.ADAPTER.asRepeated().encodeWithTag(writer, 1, value.messages)
        writer.writeBytes(value.unknownFields)
      }

      // With the reverse writer, the unknown bytes go first so they end up after the messages.
      override fun encode(writer: ReverseProtoWriter, `value`: MessagesResponse) {
        writer.writeBytes(value.unknownFields)
        ChatMessageDto.ADAPTER.asRepeated().encodeWithTag(writer, 1, value.messages)
      }

      override fun decode(reader: ProtoReader): MessagesResponse {
        val messages = mutableListOf<ChatMessageDto>()
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            // Each tag-1 entry is decoded as a full nested message; any other tag is kept for
            // re-encoding.
            1 -> messages.add(ChatMessageDto.ADAPTER.decode(reader))
            else -> reader.readUnknownField(tag)
          }
        }
        return MessagesResponse(messages = messages, unknownFields = unknownFields)
      }

      // Drops only the response's own unknownFields; the messages themselves are reused unchanged,
      // not redacted.
      override fun redact(`value`: MessagesResponse): MessagesResponse = MessagesResponse(messages = value.messages)
    }
  }
}
