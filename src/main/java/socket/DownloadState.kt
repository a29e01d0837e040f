/*
 * Encodes a peer count as unsigned 64-bit field 1 and decodes it back. A count of 0 is not written
 * and an absent field decodes as 0, so the two cannot be told apart. Any other tags are kept as
 * unknown fields and written after the count.
 */
package socket

import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.Syntax.PROTO_3
import okio.ByteString

/** The room's peer count as the room socket announces it (ROOM_PEER_COUNT). */
class DownloadState(
    val peerCount: Long = 0L,
    unknownFields: ByteString = ByteString.EMPTY,
) : Message<DownloadState, Nothing>(ADAPTER, unknownFields) {
    override fun newBuilder(): Nothing = throw AssertionError("Builders are only available in proto2 syntax")

    companion object {
        @JvmField
        val ADAPTER: ProtoAdapter<DownloadState> = object : ProtoAdapter<DownloadState>(
            FieldEncoding.LENGTH_DELIMITED, DownloadState::class,
            "type.googleapis.com/socket.DownloadState", PROTO_3, null, "socket/room.proto",
        ) {
            override fun encodedSize(value: DownloadState): Int =
                value.unknownFields.size + (if (value.peerCount != 0L) UINT64.encodedSizeWithTag(1, value.peerCount) else 0)

            override fun encode(writer: ProtoWriter, value: DownloadState) {
                if (value.peerCount != 0L) UINT64.encodeWithTag(writer, 1, value.peerCount)
                writer.writeBytes(value.unknownFields)
            }

            override fun decode(reader: ProtoReader): DownloadState {
                var peerCount = 0L
                val unknownFields = reader.forEachTag { tag ->
                    when (tag) {
                        // If tag 1 repeats, the last count read is kept.
                        1 -> peerCount = UINT64.decode(reader)
                        else -> reader.readUnknownField(tag)
                    }
                }
                return DownloadState(peerCount, unknownFields)
            }

            // Keeps the count and drops the unknown fields.
            override fun redact(value: DownloadState) = DownloadState(value.peerCount)
        }
    }
}
