/*
 * Encodes a poll option as its text (1), an optional vote count (2) and its repeated voters (3),
 * and decodes it back; empty text and an absent count are left off the wire. The count is
 * nullable, so its presence is kept: null writes no field and decodes as null, while a count of 0
 * is written and read back as 0. Unrecognized tags are collected as unknown fields and written
 * again after the known ones.
 */
package proto

import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.Syntax.PROTO_3
import okio.ByteString

/** One option of a poll with its vote count and, unless hidden, its voters. */
class PollOptionDto(
    val text: String = "",
    val count: Long? = null,
    val votes: List<PollVoteDto> = emptyList(),
    unknownFields: ByteString = ByteString.EMPTY,
) : Message<PollOptionDto, Nothing>(ADAPTER, unknownFields) {
    override fun newBuilder(): Nothing = throw AssertionError("Builders are only available in proto2 syntax")

    companion object {
        @JvmField
        val ADAPTER: ProtoAdapter<PollOptionDto> = object : ProtoAdapter<PollOptionDto>(
            FieldEncoding.LENGTH_DELIMITED, PollOptionDto::class,
            "type.googleapis.com/proto.PollOptionDto", PROTO_3, null, "socket/polls.proto",
        ) {
            override fun encodedSize(value: PollOptionDto): Int =
                value.unknownFields.size +
                    (if (value.text != "") STRING.encodedSizeWithTag(1, value.text) else 0) +
                    (if (value.count != null) INT64.encodedSizeWithTag(2, value.count!!) else 0) +
                    PollVoteDto.ADAPTER.asRepeated().encodedSizeWithTag(3, value.votes)

            override fun encode(writer: ProtoWriter, value: PollOptionDto) {
                if (value.text != "") STRING.encodeWithTag(writer, 1, value.text)
                if (value.count != null) INT64.encodeWithTag(writer, 2, value.count!!)
                PollVoteDto.ADAPTER.asRepeated().encodeWithTag(writer, 3, value.votes)
                writer.writeBytes(value.unknownFields)
            }

            override fun decode(reader: ProtoReader): PollOptionDto {
                var text: String = ""
                var count: Long? = null
                val votes = mutableListOf<PollVoteDto>()
                val unknownFields = reader.forEachTag { tag ->
                    when (tag) {
                        1 -> text = STRING.decode(reader)
                        2 -> count = INT64.decode(reader)
                        // Voters accumulate one per tag-3 entry, in wire order.
                        3 -> votes.add(PollVoteDto.ADAPTER.decode(reader))
                        else -> reader.readUnknownField(tag)
                    }
                }
                return PollOptionDto(text, count, votes, unknownFields)
            }

            // Only the unknown fields are dropped; text, count and the voters are kept as they
            // are.
            override fun redact(value: PollOptionDto) = PollOptionDto(value.text, value.count, value.votes)
        }
    }
}
