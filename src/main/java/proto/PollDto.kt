/*
 * Wire's proto3 encoding of a poll as the room socket carries it: six fields, tags 1 to 6, with
 * the options nested as PollOptionDto messages under tag 6. encodedSize, encode and decode handle
 * the fields in the same tag order. The first two must skip the same default values, or the
 * computed size will not match the bytes written.
 */
package proto

import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.Syntax.PROTO_3
import okio.ByteString

/** A poll as the room socket sends it. */
class PollDto(
    val pollId: String = "",
    val question: String = "",
    val anonymous: Boolean = false,
    val hideVotes: Boolean = false,
    val createdBy: String = "",
    val options: List<PollOptionDto> = emptyList(),
    unknownFields: ByteString = ByteString.EMPTY,
) : Message<PollDto, Nothing>(ADAPTER, unknownFields) {
    override fun newBuilder(): Nothing = throw AssertionError("Builders are only available in proto2 syntax")

    companion object {
        @JvmField
        val ADAPTER: ProtoAdapter<PollDto> = object : ProtoAdapter<PollDto>(
            FieldEncoding.LENGTH_DELIMITED, PollDto::class,
            "type.googleapis.com/proto.PollDto", PROTO_3, null, "socket/polls.proto",
        ) {
            // Empty strings and false booleans cost nothing, so PollDto() with no unknown fields
            // has size 0. A pollId of "p1" alone adds 4 bytes: key, length and two bytes of text.
            override fun encodedSize(value: PollDto): Int =
                value.unknownFields.size +
                    (if (value.pollId != "") STRING.encodedSizeWithTag(1, value.pollId) else 0) +
                    (if (value.question != "") STRING.encodedSizeWithTag(2, value.question) else 0) +
                    (if (value.anonymous) BOOL.encodedSizeWithTag(3, value.anonymous) else 0) +
                    (if (value.hideVotes) BOOL.encodedSizeWithTag(4, value.hideVotes) else 0) +
                    (if (value.createdBy != "") STRING.encodedSizeWithTag(5, value.createdBy) else 0) +
                    PollOptionDto.ADAPTER.asRepeated().encodedSizeWithTag(6, value.options)

            // Each option is written as its own tag 6 entry, whose length prefix comes from
            // PollOptionDto.ADAPTER's size. Unknown fields kept from decoding go last.
            override fun encode(writer: ProtoWriter, value: PollDto) {
                if (value.pollId != "") STRING.encodeWithTag(writer, 1, value.pollId)
                if (value.question != "") STRING.encodeWithTag(writer, 2, value.question)
                if (value.anonymous) BOOL.encodeWithTag(writer, 3, value.anonymous)
                if (value.hideVotes) BOOL.encodeWithTag(writer, 4, value.hideVotes)
                if (value.createdBy != "") STRING.encodeWithTag(writer, 5, value.createdBy)
                PollOptionDto.ADAPTER.asRepeated().encodeWithTag(writer, 6, value.options)
                writer.writeBytes(value.unknownFields)
            }

            override fun decode(reader: ProtoReader): PollDto {
                var pollId: String = ""
                var question: String = ""
                var anonymous: Boolean = false
                var hideVotes: Boolean = false
                var createdBy: String = ""
                val options = mutableListOf<PollOptionDto>()
                // Fields missing from the input keep their proto3 defaults, and a repeated scalar
                // tag keeps its last value. Each tag 6 adds one option in arrival order, and
                // unrecognised tags end up in unknownFields.
                val unknownFields = reader.forEachTag { tag ->
                    when (tag) {
                        1 -> pollId = STRING.decode(reader)
                        2 -> question = STRING.decode(reader)
                        3 -> anonymous = BOOL.decode(reader)
                        4 -> hideVotes = BOOL.decode(reader)
                        5 -> createdBy = STRING.decode(reader)
                        6 -> options.add(PollOptionDto.ADAPTER.decode(reader))
                        else -> reader.readUnknownField(tag)
                    }
                }
                return PollDto(pollId, question, anonymous, hideVotes, createdBy, options, unknownFields)
            }

            // Only the unknown fields are dropped. The options are passed on as they are, not
            // redacted through PollOptionDto.ADAPTER.
            override fun redact(value: PollDto) = PollDto(value.pollId, value.question, value.anonymous, value.hideVotes, value.createdBy, value.options)
        }
    }
}
