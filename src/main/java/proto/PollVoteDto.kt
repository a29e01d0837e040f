/*
 * Encodes one voter as an id (field 1) and a name (field 2) and decodes it back, following proto3
 * defaults: an empty string is never written, and a missing field decodes as the empty string. A
 * voter with both fields empty therefore encodes to just its unknown fields, which is zero bytes
 * when there are none. encodedSize adds up exactly the parts that encode writes, so the two must
 * change together.
 */
package proto

import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.Syntax.PROTO_3
import okio.ByteString

/** One voter of a poll option. */
class PollVoteDto(
    val id: String = "",
    val name: String = "",
    unknownFields: ByteString = ByteString.EMPTY,
) : Message<PollVoteDto, Nothing>(ADAPTER, unknownFields) {
    override fun newBuilder(): Nothing = throw AssertionError("Builders are only available in proto2 syntax")

    companion object {
        @JvmField
        val ADAPTER: ProtoAdapter<PollVoteDto> = object : ProtoAdapter<PollVoteDto>(
            FieldEncoding.LENGTH_DELIMITED, PollVoteDto::class,
            "type.googleapis.com/proto.PollVoteDto", PROTO_3, null, "socket/polls.proto",
        ) {
            override fun encodedSize(value: PollVoteDto): Int =
                value.unknownFields.size +
                    (if (value.id != "") STRING.encodedSizeWithTag(1, value.id) else 0) +
                    (if (value.name != "") STRING.encodedSizeWithTag(2, value.name) else 0)

            override fun encode(writer: ProtoWriter, value: PollVoteDto) {
                if (value.id != "") STRING.encodeWithTag(writer, 1, value.id)
                if (value.name != "") STRING.encodeWithTag(writer, 2, value.name)
                writer.writeBytes(value.unknownFields)
            }

            override fun decode(reader: ProtoReader): PollVoteDto {
                var id: String = ""
                var name: String = ""
                // A repeated tag overwrites the earlier value, so the last id or name read wins.
                // Any other tag is kept as an unknown field.
                val unknownFields = reader.forEachTag { tag ->
                    when (tag) {
                        1 -> id = STRING.decode(reader)
                        2 -> name = STRING.decode(reader)
                        else -> reader.readUnknownField(tag)
                    }
                }
                return PollVoteDto(id, name, unknownFields)
            }

            // Copies both fields and leaves the unknown fields out.
            override fun redact(value: PollVoteDto) = PollVoteDto(value.id, value.name)
        }
    }
}
