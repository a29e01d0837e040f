/*
 * Models a proto3 message with one string field, message at tag 1, and converts it through a Wire
 * adapter. encode and encodedSize skip an empty message, so it decodes back as the default. Fields
 * with other tags are kept as unknown bytes and written back out unchanged after field 1.
 */
package app.error

import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.Syntax.PROTO_3
import okio.ByteString

/** The body of the room socket's error event: why the server refused a request. */
class SocketError(
    val message: String = "",
    unknownFields: ByteString = ByteString.EMPTY,
) : Message<SocketError, Nothing>(ADAPTER, unknownFields) {
    /**
     * Always throws AssertionError, so instances are built with the constructor.
     */
    override fun newBuilder(): Nothing = throw AssertionError("Builders are only available in proto2 syntax")

    companion object {
        @JvmField
        val ADAPTER: ProtoAdapter<SocketError> = object : ProtoAdapter<SocketError>(
            FieldEncoding.LENGTH_DELIMITED, SocketError::class,
            "type.googleapis.com/error.SocketError", PROTO_3, null, "socket/error.proto",
        ) {
            override fun encodedSize(value: SocketError): Int =
                value.unknownFields.size + (if (value.message != "") STRING.encodedSizeWithTag(1, value.message) else 0)

            override fun encode(writer: ProtoWriter, value: SocketError) {
                if (value.message != "") STRING.encodeWithTag(writer, 1, value.message)
                writer.writeBytes(value.unknownFields)
            }

            override fun decode(reader: ProtoReader): SocketError {
                var message = ""
                val unknownFields = reader.forEachTag { tag ->
                    when (tag) {
                        // For example, bytes with a tag 1 string and a tag 5 field decode to that
                        // string, and the tag 5 field's bytes go into unknownFields.
                        1 -> message = STRING.decode(reader)
                        else -> reader.readUnknownField(tag)
                    }
                }
                return SocketError(message, unknownFields)
            }

            // The redacted copy keeps message and drops the unknown fields.
            override fun redact(value: SocketError) = SocketError(value.message)
        }
    }
}
