/*
 * Carries a consumer id and a pause flag, with protobuf encoding and decoding provided by the
 * companion ADAPTER. Both fields use proto3 default-omission. An empty id or a false flag is never
 * written, and a missing tag decodes back to that same default, so the two states cannot be told
 * apart on the wire. Unrecognised tags survive a decode and re-encode in unknownFields. They are
 * dropped only by redact.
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

class ConsumerToggleRequest(
    val consumerId: String = "",
    val pause: Boolean = false,
    unknownFields: ByteString = ByteString.Companion.EMPTY,
) : Message<ConsumerToggleRequest, Nothing>(ADAPTER, unknownFields) {
    /**
     * Two requests with equal fields but different unknown-field bytes are not equal.
     */
    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is ConsumerToggleRequest) return false
        if (unknownFields != other.unknownFields) return false
        if (consumerId != other.consumerId) return false
        if (pause != other.pause) return false
        return true
    }

    override fun hashCode(): Int {
        // The hash is cached in super.hashCode. A zero result is treated as not cached and is
        // computed again on each call.
        var result = super.hashCode
        if (result != 0) return result
        result = unknownFields.hashCode()
        result = result * 37 + consumerId.hashCode()
        result = result * 37 + pause.hashCode()
        super.hashCode = result
        return result
    }

    override fun toString(): String {
        val result = mutableListOf<String>()
        // Unlike the encoder, toString prints both fields even when they hold their defaults.
        result += """consumer_id=${sanitize(consumerId)}"""
        result += """pause=$pause"""
        return result.joinToString(
            prefix = "ConsumerToggleRequest{",
            separator = ", ",
            postfix = "}"
        )
    }

    override fun newBuilder(): Nothing =

        throw AssertionError("Builders are deprecated and only available in proto2 syntax!")


    companion object {
        private const val serialVersionUID: Long = 0L

        @JvmField
        val ADAPTER: ProtoAdapter<ConsumerToggleRequest> = object : ProtoAdapter<ConsumerToggleRequest>(
            FieldEncoding.LENGTH_DELIMITED,
            ConsumerToggleRequest::class,
            "type.googleapis.com/media.edge.ConsumerToggleRequest",
            Syntax.PROTO_3,
            null,
            "media/client_edge.proto"
        ) {
            override fun encodedSize(value: ConsumerToggleRequest): Int {
                var size = value.unknownFields.size
                // A default value contributes nothing. For example, consumerId "abc" costs 1 key +
                // 1 length + 3 = 5 bytes, and pause true costs 1 key + 1 value = 2 bytes, 7 in
                // total.
                if (value.consumerId != "") size += ProtoAdapter.STRING.encodedSizeWithTag(
                    1,
                    value.consumerId
                )
                if (value.pause != false) size += ProtoAdapter.BOOL.encodedSizeWithTag(
                    2,
                    value.pause
                )
                return size
            }

            override fun encode(writer: ProtoWriter, value: ConsumerToggleRequest) {
                if (value.consumerId != "") ProtoAdapter.STRING.encodeWithTag(
                    writer,
                    1,
                    value.consumerId
                )
                if (value.pause != false) ProtoAdapter.BOOL.encodeWithTag(writer, 2, value.pause)
                // Unknown fields are appended after the known ones, matching the layout counted by
                // encodedSize.
                writer.writeBytes(value.unknownFields)
            }

            override fun encode(writer: ReverseProtoWriter, value: ConsumerToggleRequest) {
                // This runs back to front because the reverse writer prepends. The forward layout,
                // id then flag then unknown fields, therefore comes out unchanged.
                writer.writeBytes(value.unknownFields)
                if (value.pause != false) ProtoAdapter.BOOL.encodeWithTag(
                    writer,
                    2,
                    value.pause
                )
                if (value.consumerId != "") ProtoAdapter.STRING.encodeWithTag(
                    writer,
                    1,
                    value.consumerId
                )
            }

            // Neither field is removed; redaction here only clears unknownFields.
            override fun redact(value: ConsumerToggleRequest): ConsumerToggleRequest = ConsumerToggleRequest(

                consumerId = value.consumerId,

                pause = value.pause,

                unknownFields = ByteString.EMPTY

            )


            override fun decode(reader: ProtoReader): ConsumerToggleRequest {
                // These starting values are what an absent tag yields, which matches the values
                // the encoders skip.
                var consumerId: String = ""
                var pause: Boolean = false
                val unknownFields = reader.forEachTag { tag ->
                    when (tag) {
                        1 -> consumerId = ProtoAdapter.STRING.decode(reader)
                        // A repeated tag overwrites the earlier value, so the last record on the
                        // wire wins.
                        2 -> pause = ProtoAdapter.BOOL.decode(reader)
                        else -> reader.readUnknownField(tag)
                    }
                }
                return ConsumerToggleRequest(
                    consumerId = consumerId,
                    pause = pause,
                    unknownFields = unknownFields
                )
            }
        }
    }
}
