/*
 * Holds a request that names consumers by id and may carry a Description and a consuming transport
 * id, and converts it to and from protobuf bytes through the ADAPTER in its companion. decode
 * reads each tag into a local variable and then builds an instance. The encoders write those same
 * fields back, and encodedSize must count exactly the bytes they write. Tags the decoder does not
 * know are kept in unknownFields. They take part in equality and hashing and are written back
 * after the known fields. Only redact drops them.
 */
package app.media.edge

import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.ReverseProtoWriter
import com.squareup.wire.Syntax
import com.squareup.wire.internal.immutableCopyOf
import com.squareup.wire.internal.sanitize
import media.Description
import okio.ByteString

class ConsumerCloseRequest(
    consumerIds: List<String> = emptyList(),
    val description: Description? = null,
    val consumingTransportId: String? = null,
    unknownFields: ByteString = ByteString.Companion.EMPTY,
) : Message<ConsumerCloseRequest, Nothing>(ADAPTER, unknownFields) {
    /**
     * The constructor argument is passed through immutableCopyOf, labelled with the field name
     * consumer_ids. Equality, hashing and encoding all read this property, never the raw argument.
     */
    val consumerIds: List<String> = immutableCopyOf("consumer_ids", consumerIds)

    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is ConsumerCloseRequest) return false
        if (unknownFields != other.unknownFields) return false
        if (consumerIds != other.consumerIds) return false
        if (description != other.description) return false
        if (consumingTransportId != other.consumingTransportId) return false
        return true
    }

    override fun hashCode(): Int {
        // super.hashCode serves as a cache in which 0 means not yet computed. A message whose hash
        // really comes out as 0 is recomputed on every call. The cache depends on the fields not
        // changing after construction.
        var result = super.hashCode
        if (result != 0) return result
        result = unknownFields.hashCode()
        result = result * 37 + consumerIds.hashCode()
        result = result * 37 + (description?.hashCode() ?: 0)
        result = result * 37 + (consumingTransportId?.hashCode() ?: 0)
        super.hashCode = result
        return result
    }

    override fun toString(): String {
        val result = mutableListOf<String>()
        // Empty lists and null fields are left out of the text entirely. Strings go through
        // sanitize rather than being printed raw.
        if (consumerIds.isNotEmpty()) result += """consumer_ids=${sanitize(consumerIds)}"""
        if (description != null) result += """description=$description"""
        if (consumingTransportId != null) result += """consuming_transport_id=${sanitize(
            consumingTransportId
        )}"""
        return result.joinToString(
            prefix = "ConsumerCloseRequest{",
            separator = ", ",
            postfix = "}"
        )
    }

    /**
     * There is no builder here; new instances come only from the constructor or from
     * ADAPTER.decode.
     */
    override fun newBuilder(): Nothing =

        throw AssertionError("Builders are deprecated and only available in proto2 syntax!")


    companion object {
        private const val serialVersionUID: Long = 0L

        // Length-delimited encoding means that, when this message is nested in another, it is
        // written as a length prefix followed by its bytes. The type URL names it when it is
        // packed as an Any.
        @JvmField
        val ADAPTER: ProtoAdapter<ConsumerCloseRequest> = object : ProtoAdapter<ConsumerCloseRequest>(
            FieldEncoding.LENGTH_DELIMITED,
            ConsumerCloseRequest::class,
            "type.googleapis.com/media.edge.ConsumerCloseRequest",
            Syntax.PROTO_3,
            null,
            "media/client_edge.proto"
        ) {
            override fun encodedSize(value: ConsumerCloseRequest): Int {
                var size = value.unknownFields.size
                // Each list element becomes its own tag-1 record, and an empty list adds nothing.
                // For example, ["a", "bc"] costs (1 key + 1 length + 1) + (1 + 1 + 2) = 7 bytes.
                size += ProtoAdapter.STRING.asRepeated().encodedSizeWithTag(
                    1, value.consumerIds
                )
                if (value.description != null) size += Description.Companion.ADAPTER.encodedSizeWithTag(
                    2,
                    value.description
                )
                // A null transport id adds nothing, but an empty string is non-null and still
                // costs 2 bytes, a key and a zero length.
                size += ProtoAdapter.STRING.encodedSizeWithTag(
                    3,
                    value.consumingTransportId
                )
                return size
            }

            override fun encode(writer: ProtoWriter, value: ConsumerCloseRequest) {
                ProtoAdapter.STRING.asRepeated().encodeWithTag(writer, 1, value.consumerIds)
                if (value.description != null) Description.Companion.ADAPTER.encodeWithTag(
                    writer,
                    2,
                    value.description
                )
                ProtoAdapter.STRING.encodeWithTag(writer, 3, value.consumingTransportId)
                // Unknown fields go last, so known fields keep ascending tag order ahead of them.
                writer.writeBytes(value.unknownFields)
            }

            override fun encode(writer: ReverseProtoWriter, value: ConsumerCloseRequest) {
                // The reverse writer fills its buffer back to front, so the steps run in the
                // opposite order to the forward encode: unknown fields first, then tags 3, 2 and
                // 1. Reordering them here would change the byte layout.
                writer.writeBytes(value.unknownFields)
                ProtoAdapter.STRING.encodeWithTag(writer, 3, value.consumingTransportId)
                if (value.description != null) Description.Companion.ADAPTER.encodeWithTag(
                    writer,
                    2,
                    value.description
                )
                ProtoAdapter.STRING.asRepeated().encodeWithTag(
                    writer, 1, value.consumerIds
                )
            }

            // All three known fields are kept as they are; only the bytes of unrecognised tags are
            // discarded.
            override fun redact(value: ConsumerCloseRequest): ConsumerCloseRequest = ConsumerCloseRequest(

                consumerIds = value.consumerIds,

                description = value.description,

                consumingTransportId = value.consumingTransportId,

                unknownFields = ByteString.EMPTY

            )


            override fun decode(reader: ProtoReader): ConsumerCloseRequest {
                val consumerIds = mutableListOf<String>()
                var description: Description? = null
                var consumingTransportId: String? = null
                // forEachTag calls the block once per field record and returns the bytes collected
                // by readUnknownField as the message's unknownFields.
                val unknownFields = reader.forEachTag { tag ->
                    when (tag) {
                        // Every tag-1 record appends, so ids keep their wire order and duplicates
                        // are kept.
                        1 -> consumerIds.add(ProtoAdapter.STRING.decode(reader))
                        // If tag 2 appears more than once, the last record replaces the earlier
                        // one rather than being merged into it.
                        2 -> description = Description.Companion.ADAPTER.decode(reader)
                        3 -> consumingTransportId = ProtoAdapter.STRING.decode(reader)
                        else -> reader.readUnknownField(tag)
                    }
                }
                return ConsumerCloseRequest(
                    consumerIds = consumerIds,
                    description = description,
                    consumingTransportId = consumingTransportId,
                    unknownFields = unknownFields
                )
            }
        }
    }
}
