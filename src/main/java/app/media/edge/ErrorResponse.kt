/*
 * Holds an error message text and an integer event id, and converts them to and from protobuf
 * bytes through the companion ADAPTER. Fields equal to their proto3 defaults, an empty string or
 * 0, are not written. When they are absent, decode falls back to those same defaults. Bytes of
 * tags the decoder does not recognise are kept in unknownFields and written back after the known
 * fields. They also count toward equals and hashCode.
 */
package app.media.edge

import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.ReverseProtoWriter
import com.squareup.wire.Syntax
import com.squareup.wire.internal.sanitize
import okio.ByteString

/**
 * No parameter has a default, so every caller must pass all three, using ByteString.EMPTY when
 * there are no unknown fields.
 */
class ErrorResponse(
    val errorMessage: String,
    val eventId: Int,
    unknownFields: ByteString,
) : Message<ErrorResponse, Nothing>(ADAPTER, unknownFields) {
    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is ErrorResponse) return false
        if (unknownFields != other.unknownFields) return false
        if (errorMessage != other.errorMessage) return false
        if (eventId != other.eventId) return false
        return true
    }

    override fun hashCode(): Int {
        var result = super.hashCode
        // A cached value of 0 is read as not yet computed, so a hash of exactly 0 is rebuilt on
        // every call.
        if (result != 0) return result
        result = unknownFields.hashCode()
        result = result * 37 + errorMessage.hashCode()
        result = result * 37 + eventId.hashCode()
        super.hashCode = result
        return result
    }

    override fun toString(): String {
        val result = mutableListOf<String>()
        // Both fields are always printed, even when empty or 0.
        result += """error_message=${sanitize(errorMessage)}"""
        result += """event_id=$eventId"""
        return result.joinToString(prefix = "ErrorResponse{", separator = ", ", postfix = "}")
    }

    override fun newBuilder(): Nothing =

        throw AssertionError("Builders are deprecated and only available in proto2 syntax!")


    companion object {
        private const val serialVersionUID: Long = 0L

        @JvmField
        val ADAPTER: ProtoAdapter<ErrorResponse> = object : ProtoAdapter<ErrorResponse>(
            FieldEncoding.LENGTH_DELIMITED,
            ErrorResponse::class,
            "type.googleapis.com/media.edge.ErrorResponse",
            Syntax.PROTO_3,
            null,
            "media/client_edge.proto"
        ) {
            override fun encodedSize(value: ErrorResponse): Int {
                var size = value.unknownFields.size
                if (value.errorMessage != "") size += ProtoAdapter.STRING.encodedSizeWithTag(
                    1,
                    value.errorMessage
                )
                // INT32 uses a varint. For example, eventId 300 costs 1 key + 2 value bytes = 3,
                // while any negative id is sign-extended to a 10-byte varint, 11 bytes with its
                // key.
                if (value.eventId != 0) size += ProtoAdapter.INT32.encodedSizeWithTag(
                    2,
                    value.eventId
                )
                return size
            }

            override fun encode(writer: ProtoWriter, value: ErrorResponse) {
                if (value.errorMessage != "") ProtoAdapter.STRING.encodeWithTag(
                    writer,
                    1,
                    value.errorMessage
                )
                if (value.eventId != 0) ProtoAdapter.INT32.encodeWithTag(writer, 2, value.eventId)
                // Unknown fields are written last, after tags 1 and 2.
                writer.writeBytes(value.unknownFields)
            }

            override fun encode(writer: ReverseProtoWriter, value: ErrorResponse) {
                // The reverse writer builds output from the end, so it takes unknown fields first,
                // then tag 2, then tag 1, producing the same byte order as the forward encode.
                writer.writeBytes(value.unknownFields)
                if (value.eventId != 0) ProtoAdapter.INT32.encodeWithTag(
                    writer,
                    2,
                    value.eventId
                )
                if (value.errorMessage != "") ProtoAdapter.STRING.encodeWithTag(
                    writer,
                    1,
                    value.errorMessage
                )
            }

            // Both known fields are kept; only unknownFields is cleared.
            override fun redact(value: ErrorResponse): ErrorResponse = ErrorResponse(

                errorMessage = value.errorMessage,

                eventId = value.eventId,

                unknownFields = ByteString.EMPTY

            )


            override fun decode(reader: ProtoReader): ErrorResponse {
                // These defaults stand for the absent fields that the encoders omit.
                var errorMessage: String = ""
                var eventId: Int = 0
                val unknownFields = reader.forEachTag { tag ->
                    when (tag) {
                        1 -> errorMessage = ProtoAdapter.STRING.decode(reader)
                        // If tag 2 arrives twice, the later value replaces the earlier one.
                        2 -> eventId = ProtoAdapter.INT32.decode(reader)
                        else -> reader.readUnknownField(tag)
                    }
                }
                return ErrorResponse(
                    errorMessage = errorMessage,
                    eventId = eventId,
                    unknownFields = unknownFields
                )
            }
        }
    }
}
