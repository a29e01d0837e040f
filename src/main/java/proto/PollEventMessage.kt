/*
 * Wire's proto3 encoding of a poll event, whose only field is the poll, nested as a PollDto
 * message under tag 1.
 */
package proto

import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.Syntax.PROTO_3
import okio.ByteString

/** A created or updated poll (CREATE_POLL, UPDATE_POLL). */
class PollEventMessage(
    val poll: PollDto? = null,
    unknownFields: ByteString = ByteString.EMPTY,
) : Message<PollEventMessage, Nothing>(ADAPTER, unknownFields) {
    override fun newBuilder(): Nothing = throw AssertionError("Builders are only available in proto2 syntax")

    companion object {
        @JvmField
        val ADAPTER: ProtoAdapter<PollEventMessage> = object : ProtoAdapter<PollEventMessage>(
            FieldEncoding.LENGTH_DELIMITED, PollEventMessage::class,
            "type.googleapis.com/proto.PollEventMessage", PROTO_3, null, "socket/polls.proto",
        ) {
            // A null poll is left out entirely, so size is 0 when there are also no unknown
            // fields. Otherwise the size is the key, the length prefix and PollDto.ADAPTER's size
            // of the poll.
            override fun encodedSize(value: PollEventMessage): Int =
                value.unknownFields.size +
                    (if (value.poll != null) PollDto.ADAPTER.encodedSizeWithTag(1, value.poll!!) else 0)

            override fun encode(writer: ProtoWriter, value: PollEventMessage) {
                if (value.poll != null) PollDto.ADAPTER.encodeWithTag(writer, 1, value.poll!!)
                writer.writeBytes(value.unknownFields)
            }

            override fun decode(reader: ProtoReader): PollEventMessage {
                var poll: PollDto? = null
                // Input without tag 1 decodes to a null poll. If tag 1 appears more than once, the
                // later poll replaces the earlier one rather than being merged with it.
                val unknownFields = reader.forEachTag { tag ->
                    when (tag) {
                        1 -> poll = PollDto.ADAPTER.decode(reader)
                        else -> reader.readUnknownField(tag)
                    }
                }
                return PollEventMessage(poll, unknownFields)
            }

            // The poll is kept as it is; only the unknown fields are removed.
            override fun redact(value: PollEventMessage) = PollEventMessage(value.poll)
        }
    }
}
