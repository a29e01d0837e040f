/*
 * Carries the room's polls as repeated message field 1, turns them into bytes and reads them back
 * through a ProtoAdapter. encodedSize must sum exactly what encode writes. decode rebuilds the
 * list in wire order and keeps any unrecognized tags as unknown fields, so a later re-encode
 * writes them again.
 */
package proto

import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.Syntax.PROTO_3
import okio.ByteString

/** The room's polls, the answer to GET_POLLS. */
class PollListMessage(
    val polls: List<PollDto> = emptyList(),
    unknownFields: ByteString = ByteString.EMPTY,
) : Message<PollListMessage, Nothing>(ADAPTER, unknownFields) {
    override fun newBuilder(): Nothing = throw AssertionError("Builders are only available in proto2 syntax")

    companion object {
        @JvmField
        val ADAPTER: ProtoAdapter<PollListMessage> = object : ProtoAdapter<PollListMessage>(
            FieldEncoding.LENGTH_DELIMITED, PollListMessage::class,
            "type.googleapis.com/proto.PollListMessage", PROTO_3, null, "socket/polls.proto",
        ) {
            override fun encodedSize(value: PollListMessage): Int =
                value.unknownFields.size +
                    PollDto.ADAPTER.asRepeated().encodedSizeWithTag(1, value.polls)

            override fun encode(writer: ProtoWriter, value: PollListMessage) {
                PollDto.ADAPTER.asRepeated().encodeWithTag(writer, 1, value.polls)
                writer.writeBytes(value.unknownFields)
            }

            override fun decode(reader: ProtoReader): PollListMessage {
                val polls = mutableListOf<PollDto>()
                val unknownFields = reader.forEachTag { tag ->
                    when (tag) {
                        // Each occurrence of tag 1 is one whole poll, so polls are appended in the
                        // order they arrive. An empty list writes nothing and decodes back to an
                        // empty list.
                        1 -> polls.add(PollDto.ADAPTER.decode(reader))
                        else -> reader.readUnknownField(tag)
                    }
                }
                return PollListMessage(polls, unknownFields)
            }

            // Drops the unknown fields but passes the polls through unchanged.
            override fun redact(value: PollListMessage) = PollListMessage(value.polls)
        }
    }
}
