/*
 * Encodes a single string, recordingId, as field 1 and decodes it back. The field is left off the
 * wire when empty, and the empty default is restored when it is missing. Tags other than 1 are
 * kept as unknown fields and written back after recordingId, so a message that is read and
 * re-encoded keeps them. encodedSize must count exactly what encode writes.
 */
package proto

import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.Syntax.PROTO_3
import okio.ByteString

/** A recording broadcast (started, stopped or paused): the recording it is about. */
class TextFieldStyles(
    val recordingId: String = "",
    unknownFields: ByteString = ByteString.EMPTY,
) : Message<TextFieldStyles, Nothing>(ADAPTER, unknownFields) {
    /**
     * There is no builder; calling this always throws, so copies are made through the constructor.
     */
    override fun newBuilder(): Nothing = throw AssertionError("Builders are only available in proto2 syntax")

    companion object {
        @JvmField
        val ADAPTER: ProtoAdapter<TextFieldStyles> = object : ProtoAdapter<TextFieldStyles>(
            FieldEncoding.LENGTH_DELIMITED, TextFieldStyles::class,
            "type.googleapis.com/proto.TextFieldStyles", PROTO_3, null, "socket/recording.proto",
        ) {
            override fun encodedSize(value: TextFieldStyles): Int =
                value.unknownFields.size +
                    (if (value.recordingId != "") STRING.encodedSizeWithTag(1, value.recordingId) else 0)

            override fun encode(writer: ProtoWriter, value: TextFieldStyles) {
                if (value.recordingId != "") STRING.encodeWithTag(writer, 1, value.recordingId)
                writer.writeBytes(value.unknownFields)
            }

            override fun decode(reader: ProtoReader): TextFieldStyles {
                var recordingId = ""
                val unknownFields = reader.forEachTag { tag ->
                    when (tag) {
                        // If tag 1 appears more than once, the last value read is kept.
                        1 -> recordingId = STRING.decode(reader)
                        else -> reader.readUnknownField(tag)
                    }
                }
                return TextFieldStyles(recordingId, unknownFields)
            }

            // Returns a copy with recordingId only, without the unknown fields.
            override fun redact(value: TextFieldStyles) = TextFieldStyles(value.recordingId)
        }
    }
}
