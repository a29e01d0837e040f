/*
 * Encodes a stream event as a playback URL (field 1) and an error message (field 2) and decodes it
 * back under proto3 rules: empty strings are skipped on write and come back empty when absent.
 * Both fields default to empty, so a reader cannot tell an unset field from one sent empty, and an
 * event with neither field reads as empty on both. Unknown tags are gathered while decoding and
 * appended after the known fields when encoding.
 */
package proto

import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.Syntax.PROTO_3
import okio.ByteString

/** A livestream's start or error event on the room socket: the playback URL, or why it failed. */
class StreamEventPayload(
    val playbackUrl: String = "",
    val errorMessage: String = "",
    unknownFields: ByteString = ByteString.EMPTY,
) : Message<StreamEventPayload, Nothing>(ADAPTER, unknownFields) {
    override fun newBuilder(): Nothing = throw AssertionError("Builders are only available in proto2 syntax")

    companion object {
        @JvmField
        val ADAPTER: ProtoAdapter<StreamEventPayload> = object : ProtoAdapter<StreamEventPayload>(
            FieldEncoding.LENGTH_DELIMITED, StreamEventPayload::class,
            "type.googleapis.com/proto.StreamEventPayload", PROTO_3, null, "socket/livestream.proto",
        ) {
            override fun encodedSize(value: StreamEventPayload): Int =
                value.unknownFields.size +
                    (if (value.playbackUrl != "") STRING.encodedSizeWithTag(1, value.playbackUrl) else 0) +
                    (if (value.errorMessage != "") STRING.encodedSizeWithTag(2, value.errorMessage) else 0)

            override fun encode(writer: ProtoWriter, value: StreamEventPayload) {
                if (value.playbackUrl != "") STRING.encodeWithTag(writer, 1, value.playbackUrl)
                if (value.errorMessage != "") STRING.encodeWithTag(writer, 2, value.errorMessage)
                writer.writeBytes(value.unknownFields)
            }

            override fun decode(reader: ProtoReader): StreamEventPayload {
                var playbackUrl = ""
                var errorMessage = ""
                val unknownFields = reader.forEachTag { tag ->
                    when (tag) {
                        1 -> playbackUrl = STRING.decode(reader)
                        2 -> errorMessage = STRING.decode(reader)
                        else -> reader.readUnknownField(tag)
                    }
                }
                return StreamEventPayload(playbackUrl, errorMessage, unknownFields)
            }

            // Keeps the URL and the error text and drops only the unknown fields.
            override fun redact(value: StreamEventPayload) = StreamEventPayload(value.playbackUrl, value.errorMessage)
        }
    }
}
