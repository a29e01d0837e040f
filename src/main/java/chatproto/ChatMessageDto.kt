/*
 * Defines how a chat message is sized, written and read in protobuf form through Wire, under
 * proto3 rules. encodedSize and both encode methods must skip exactly the same fields, because the
 * size becomes the length prefix when the message is nested. decode rebuilds the message from its
 * tags and keeps unrecognised ones in unknownFields, so re-encoding passes them through.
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

/** One chat message as the chat socket carries it. type 0/1/2 = text, image, file; reactions holds the user ids of a private message's peers (empty for the room); error is set when the server refused the message. */
class ChatMessageDto(
  val type: Int = 0,
  val userId: String = "",
  val displayName: String = "",
  val content: String = "",
  val time: Long = 0L,
  val sequence: Long? = null,
  val reactions: List<String> = emptyList(),
  val error: String? = null,
  unknownFields: ByteString = ByteString.EMPTY
) : Message<ChatMessageDto, Nothing>(ADAPTER, unknownFields) {
  override fun newBuilder(): Nothing = throw AssertionError("Builders are deprecated and only available in proto2 syntax!")

  companion object {
    @JvmField
    val ADAPTER: ProtoAdapter<ChatMessageDto> = object : ProtoAdapter<ChatMessageDto>(
      FieldEncoding.LENGTH_DELIMITED, ChatMessageDto::class, "type.googleapis.com/chat.ChatMessageDto", PROTO_3, null, "chat/chat.proto"
    ) {
      // Mirrors encode: the unknown bytes, then each field encode would write. A message holding
      // only content "hi" sizes to 4 bytes: one tag byte, one length byte and two characters.
      override fun encodedSize(`value`: ChatMessageDto): Int {
        var size = value.unknownFields.size
        // Proto3 scalars at their default (0 or an empty string) are left off the wire, so type 0,
        // a text message, costs no bytes.
        if (value.type != 0) size += ProtoAdapter.INT32.encodedSizeWithTag(1, value.type)
        if (value.userId != "") size += ProtoAdapter.STRING.encodedSizeWithTag(2, value.userId)
        if (value.displayName != "") size += ProtoAdapter.STRING.encodedSizeWithTag(3, value.displayName)
        if (value.content != "") size += ProtoAdapter.STRING.encodedSizeWithTag(4, value.content)
        if (value.time != 0L) size += ProtoAdapter.INT64.encodedSizeWithTag(5, value.time)
        // sequence and error are nullable, so Wire counts and writes them only when they are
        // non-null. A sequence of 0 is still sent, unlike a time of 0.
        size += ProtoAdapter.INT64.encodedSizeWithTag(6, value.sequence)
        // Each reaction id is its own tag-7 entry; an empty list adds nothing.
        size += ProtoAdapter.STRING.asRepeated().encodedSizeWithTag(7, value.reactions)
        size += ProtoAdapter.STRING.encodedSizeWithTag(8, value.error)
        return size
      }

      override fun encode(writer: ProtoWriter, `value`: ChatMessageDto) {
        if (value.type != 0) ProtoAdapter.INT32.encodeWithTag(writer, 1, value.type)
        if (value.userId != "") ProtoAdapter.STRING.encodeWithTag(writer, 2, value.userId)
        if (value.displayName != "") ProtoAdapter.STRING.encodeWithTag(writer, 3, value.displayName)
        if (value.content != "") ProtoAdapter.STRING.encodeWithTag(writer, 4, value.content)
        if (value.time != 0L) ProtoAdapter.INT64.encodeWithTag(writer, 5, value.time)
        ProtoAdapter.INT64.encodeWithTag(writer, 6, value.sequence)
        ProtoAdapter.STRING.asRepeated().encodeWithTag(writer, 7, value.reactions)
        ProtoAdapter.STRING.encodeWithTag(writer, 8, value.error)
        // Unknown fields from an earlier decode go after the known ones, so a message relayed
        // unchanged keeps them.
        writer.writeBytes(value.unknownFields)
      }

      // ReverseProtoWriter builds its output back to front, so fields are written in reverse here
      // to land in the same order as the forward encoder.
      override fun encode(writer: ReverseProtoWriter, `value`: ChatMessageDto) {
        writer.writeBytes(value.unknownFields)
        ProtoAdapter.STRING.encodeWithTag(writer, 8, value.error)
        ProtoAdapter.STRING.asRepeated().encodeWithTag(writer, 7, value.reactions)
        ProtoAdapter.INT64.encodeWithTag(writer, 6, value.sequence)
        if (value.time != 0L) ProtoAdapter.INT64.encodeWithTag(writer, 5, value.time)
        if (value.content != "") ProtoAdapter.STRING.encodeWithTag(writer, 4, value.content)
        if (value.displayName != "") ProtoAdapter.STRING.encodeWithTag(writer, 3, value.displayName)
        if (value.userId != "") ProtoAdapter.STRING.encodeWithTag(writer, 2, value.userId)
        if (value.type != 0) ProtoAdapter.INT32.encodeWithTag(writer, 1, value.type)
      }

      override fun decode(reader: ProtoReader): ChatMessageDto {
        // Locals start at the proto3 defaults, so any tag missing from the input leaves its field
        // at the constructor default.
        var type: Int = 0
        var userId: String = ""
        var displayName: String = ""
        var content: String = ""
        var time: Long = 0L
        var sequence: Long? = null
        val reactions = mutableListOf<String>()
        var error: String? = null
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            // A scalar tag seen twice keeps its last value, while tag 7 appends, so reactions stay
            // in wire order.
            1 -> type = ProtoAdapter.INT32.decode(reader)
            2 -> userId = ProtoAdapter.STRING.decode(reader)
            3 -> displayName = ProtoAdapter.STRING.decode(reader)
            4 -> content = ProtoAdapter.STRING.decode(reader)
            5 -> time = ProtoAdapter.INT64.decode(reader)
            6 -> sequence = ProtoAdapter.INT64.decode(reader)
            7 -> reactions.add(ProtoAdapter.STRING.decode(reader))
            8 -> error = ProtoAdapter.STRING.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        return ChatMessageDto(type = type, userId = userId, displayName = displayName, content = content, time = time, sequence = sequence, reactions = reactions, error = error, unknownFields = unknownFields)
      }

      // Keeps every known field as is and drops only unknownFields.
      override fun redact(`value`: ChatMessageDto): ChatMessageDto = ChatMessageDto(type = value.type, userId = value.userId, displayName = value.displayName, content = value.content, time = value.time, sequence = value.sequence, reactions = value.reactions, error = value.error)
    }
  }
}
