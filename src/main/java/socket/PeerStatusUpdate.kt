/*
 * Defines the stage statuses and a peer status message, each with its own adapter. The stage type
 * is nullable: null writes no field 2 and an absent field decodes as null. STAGE_TYPE_UNSPECIFIED
 * is still written even though its value is 0, because it is non-null. Decoding tolerates stage
 * numbers this enum lacks by keeping them as unknown fields, so re-encoding the message still
 * carries them.
 */
package socket

import com.squareup.wire.EnumAdapter
import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.Syntax.PROTO_3
import com.squareup.wire.WireEnum
import okio.ByteString

/** Where a peer stands toward the stage, as PEER_STAGE_STATUS_UPDATE reports it. */
enum class StageType(override val value: Int) : WireEnum {
    STAGE_TYPE_UNSPECIFIED(0),
    STAGE_TYPE_OFF_STAGE(1),
    STAGE_TYPE_REQUESTED_STAGE(2),
    STAGE_TYPE_APPROVED_STAGE(3),
    STAGE_TYPE_ON_STAGE(4),
    ;

    companion object {
        @JvmField
        val ADAPTER: ProtoAdapter<StageType> = object : EnumAdapter<StageType>(StageType::class, PROTO_3, STAGE_TYPE_UNSPECIFIED) {
            // An unlisted number yields null, so decoding it throws EnumConstantNotFoundException,
            // which the message decoder below catches.
            override fun fromValue(value: Int): StageType? = entries.firstOrNull { it.value == value }
        }
    }
}

/** A peer's new stage status (PEER_STAGE_STATUS_UPDATE): the peer (field 1) and its stage type (field 2). */
class PeerStatusUpdate(
    val peerId: String = "",
    val stageType: StageType? = null,
    unknownFields: ByteString = ByteString.EMPTY,
) : Message<PeerStatusUpdate, Nothing>(ADAPTER, unknownFields) {
    override fun newBuilder(): Nothing = throw AssertionError("Builders are only available in proto2 syntax")

    companion object {
        @JvmField
        val ADAPTER: ProtoAdapter<PeerStatusUpdate> = object : ProtoAdapter<PeerStatusUpdate>(
            FieldEncoding.LENGTH_DELIMITED, PeerStatusUpdate::class,
            "type.googleapis.com/socket.PeerStatusUpdate", PROTO_3, null, "socket/room.proto",
        ) {
            override fun encodedSize(value: PeerStatusUpdate): Int = value.unknownFields.size +
                (if (value.peerId != "") STRING.encodedSizeWithTag(1, value.peerId) else 0) +
                (value.stageType?.let { StageType.ADAPTER.encodedSizeWithTag(2, it) } ?: 0)

            override fun encode(writer: ProtoWriter, value: PeerStatusUpdate) {
                if (value.peerId != "") STRING.encodeWithTag(writer, 1, value.peerId)
                value.stageType?.let { StageType.ADAPTER.encodeWithTag(writer, 2, it) }
                writer.writeBytes(value.unknownFields)
            }

            override fun decode(reader: ProtoReader): PeerStatusUpdate {
                var peerId = ""
                var stageType: StageType? = null
                val unknownFields = reader.forEachTag { tag ->
                    when (tag) {
                        1 -> peerId = STRING.decode(reader)
                        2 -> try {
                            stageType = StageType.ADAPTER.decode(reader)
                        } catch (e: ProtoAdapter.EnumConstantNotFoundException) {
                            // The raw number is stored as a varint unknown field under tag 2.
                            // stageType keeps its earlier value, which is null if no known type
                            // was read.
                            reader.addUnknownField(tag, FieldEncoding.VARINT, e.value.toLong())
                        }
                        else -> reader.readUnknownField(tag)
                    }
                }
                return PeerStatusUpdate(peerId, stageType, unknownFields)
            }

            // Keeps the peer and the stage type. Unknown fields, including an unrecognized stage
            // number, are dropped.
            override fun redact(value: PeerStatusUpdate) = PeerStatusUpdate(value.peerId, value.stageType)
        }
    }
}
