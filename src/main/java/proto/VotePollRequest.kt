/*
 * Encodes a vote as the poll id (field 1, string) and the chosen option index (field 2, int32) and
 * decodes it back. Both follow proto3 defaults: an empty id and an index of 0 are not written, and
 * a missing field decodes to those defaults. So a vote for the first option carries no field 2 at
 * all and still reads back as index 0. Unknown tags survive decode and are written after the known
 * fields.
 */
package proto

import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.Syntax.PROTO_3
import okio.ByteString

/** A vote: the poll and the index of the chosen option. */
class VotePollRequest(
    val pollId: String = "",
    val index: Int = 0,
    unknownFields: ByteString = ByteString.EMPTY,
) : Message<VotePollRequest, Nothing>(ADAPTER, unknownFields) {
    override fun newBuilder(): Nothing = throw AssertionError("Builders are only available in proto2 syntax")

    companion object {
        @JvmField
        val ADAPTER: ProtoAdapter<VotePollRequest> = object : ProtoAdapter<VotePollRequest>(
            FieldEncoding.LENGTH_DELIMITED, VotePollRequest::class,
            "type.googleapis.com/proto.VotePollRequest", PROTO_3, null, "socket/polls.proto",
        ) {
            override fun encodedSize(value: VotePollRequest): Int =
                value.unknownFields.size +
                    (if (value.pollId != "") STRING.encodedSizeWithTag(1, value.pollId) else 0) +
                    (if (value.index != 0) INT32.encodedSizeWithTag(2, value.index) else 0)

            override fun encode(writer: ProtoWriter, value: VotePollRequest) {
                if (value.pollId != "") STRING.encodeWithTag(writer, 1, value.pollId)
                if (value.index != 0) INT32.encodeWithTag(writer, 2, value.index)
                writer.writeBytes(value.unknownFields)
            }

            override fun decode(reader: ProtoReader): VotePollRequest {
                var pollId: String = ""
                var index: Int = 0
                val unknownFields = reader.forEachTag { tag ->
                    when (tag) {
                        1 -> pollId = STRING.decode(reader)
                        2 -> index = INT32.decode(reader)
                        else -> reader.readUnknownField(tag)
                    }
                }
                return VotePollRequest(pollId, index, unknownFields)
            }

            // Keeps the id and the index and drops the unknown fields.
            override fun redact(value: VotePollRequest) = VotePollRequest(value.pollId, value.index)
        }
    }
}
