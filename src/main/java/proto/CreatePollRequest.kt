/*
 * Wire's proto3 encoding of a poll creation request: question as tag 1, each option as a tag 2
 * entry, anonymous as tag 3. encodedSize and encode must skip and write exactly the same fields,
 * or the computed size will not match the bytes written.
 */
package proto

import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.Syntax.PROTO_3
import okio.ByteString

/** A new poll as its creator sends it. */
class CreatePollRequest(
    val question: String = "",
    val options: List<String> = emptyList(),
    val anonymous: Boolean = false,
    unknownFields: ByteString = ByteString.EMPTY,
) : Message<CreatePollRequest, Nothing>(ADAPTER, unknownFields) {
    override fun newBuilder(): Nothing = throw AssertionError("Builders are only available in proto2 syntax")

    companion object {
        @JvmField
        val ADAPTER: ProtoAdapter<CreatePollRequest> = object : ProtoAdapter<CreatePollRequest>(
            FieldEncoding.LENGTH_DELIMITED, CreatePollRequest::class,
            "type.googleapis.com/proto.CreatePollRequest", PROTO_3, null, "socket/polls.proto",
        ) {
            // Default values add nothing. For question "Hi", options ["A","B"] and anonymous true
            // the size is 4 + 3 + 3 + 2 = 12 bytes: a key byte per field, then a length byte and
            // the text for strings, or one value byte for the boolean.
            override fun encodedSize(value: CreatePollRequest): Int =
                value.unknownFields.size +
                    (if (value.question != "") STRING.encodedSizeWithTag(1, value.question) else 0) +
                    STRING.asRepeated().encodedSizeWithTag(2, value.options) +
                    (if (value.anonymous) BOOL.encodedSizeWithTag(3, value.anonymous) else 0)

            override fun encode(writer: ProtoWriter, value: CreatePollRequest) {
                if (value.question != "") STRING.encodeWithTag(writer, 1, value.question)
                STRING.asRepeated().encodeWithTag(writer, 2, value.options)
                if (value.anonymous) BOOL.encodeWithTag(writer, 3, value.anonymous)
                writer.writeBytes(value.unknownFields)
            }

            override fun decode(reader: ProtoReader): CreatePollRequest {
                var question: String = ""
                val options = mutableListOf<String>()
                var anonymous: Boolean = false
                // Scalars keep the last value seen for their tag, and each tag 2 appends one
                // option. Unknown tags are collected into the returned bytes, which encode writes
                // back at the end.
                val unknownFields = reader.forEachTag { tag ->
                    when (tag) {
                        1 -> question = STRING.decode(reader)
                        2 -> options.add(STRING.decode(reader))
                        3 -> anonymous = BOOL.decode(reader)
                        else -> reader.readUnknownField(tag)
                    }
                }
                return CreatePollRequest(question, options, anonymous, unknownFields)
            }

            // Redaction keeps every declared field and drops only the unknown fields.
            override fun redact(value: CreatePollRequest) = CreatePollRequest(value.question, value.options, value.anonymous)
        }
    }
}
