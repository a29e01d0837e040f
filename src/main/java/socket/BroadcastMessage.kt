/*
 * Defines whom a broadcast reaches and the broadcast message itself, each with its own adapter.
 * The message's encode and encodedSize write every field even at its default, unlike the
 * conditional writes elsewhere. decode still maps missing fields to the same defaults, so both
 * forms read back alike. Repeated peer ids are collected one per tag 4, and unknown tags are kept
 * and written last.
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

/** Whom a broadcast reaches: the whole room or only the peers it names. */
enum class BroadcastType(override val value: Int) : WireEnum {
    /**
     * Value 0 is the proto3 default, so it is also what an absent type field decodes to.
     */
    BROADCAST_TYPE_ROOM(0),
    BROADCAST_TYPE_PEERS(1),
    ;

    companion object {
        @JvmField
        val ADAPTER: ProtoAdapter<BroadcastType> = object : EnumAdapter<BroadcastType>(BroadcastType::class, PROTO_3, BROADCAST_TYPE_ROOM) {
            // Looks the number up among the entries. An unlisted number gives null, which
            // EnumAdapter turns into EnumConstantNotFoundException while decoding.
            override fun fromValue(value: Int): BroadcastType? = entries.firstOrNull { it.value == value }
        }
    }
}

/**
 * A custom event sent to the room (BROADCAST_MESSAGE) or to some of its peers (BROADCAST_TO_PEERS):
 * the room (1), the event's JSON (2), the session it belongs to (3), the peers (4) and whom it
 * reaches (5).
 */
class BroadcastMessage(
    val room_uuid: String = "",
    val data: ByteString = ByteString.EMPTY,
    val context: String = "",
    val peer_ids: List<String> = emptyList(),
    val broadcast_type: BroadcastType = BroadcastType.BROADCAST_TYPE_ROOM,
    unknownFields: ByteString = ByteString.EMPTY,
) : Message<BroadcastMessage, Nothing>(ADAPTER, unknownFields) {
    override fun newBuilder(): Nothing = throw AssertionError("Builders are only available in proto2 syntax")

    companion object {
        @JvmField
        val ADAPTER: ProtoAdapter<BroadcastMessage> = object : ProtoAdapter<BroadcastMessage>(
            FieldEncoding.LENGTH_DELIMITED, BroadcastMessage::class, "type.googleapis.com/socket.BroadcastMessage", PROTO_3, null, "socket/room.proto",
        ) {
            // Example: an all-default message costs 8 bytes. Fields 1 to 3 each take a key byte
            // and a zero length, field 5 takes a key byte and a 0, and the empty peer list adds
            // nothing.
            override fun encodedSize(value: BroadcastMessage): Int = value.unknownFields.size +
                STRING.encodedSizeWithTag(1, value.room_uuid) + BYTES.encodedSizeWithTag(2, value.data) + STRING.encodedSizeWithTag(3, value.context) +
                STRING.asRepeated().encodedSizeWithTag(4, value.peer_ids) + BroadcastType.ADAPTER.encodedSizeWithTag(5, value.broadcast_type)

            override fun encode(writer: ProtoWriter, value: BroadcastMessage) {
                STRING.encodeWithTag(writer, 1, value.room_uuid)
                BYTES.encodeWithTag(writer, 2, value.data)
                STRING.encodeWithTag(writer, 3, value.context)
                STRING.asRepeated().encodeWithTag(writer, 4, value.peer_ids)
                BroadcastType.ADAPTER.encodeWithTag(writer, 5, value.broadcast_type)
                writer.writeBytes(value.unknownFields)
            }

            override fun decode(reader: ProtoReader): BroadcastMessage {
                var roomUuid = ""
                var data = ByteString.EMPTY
                var context = ""
                val peerIds = mutableListOf<String>()
                // A message without field 5 decodes as a room-wide broadcast.
                var type = BroadcastType.BROADCAST_TYPE_ROOM
                val unknownFields = reader.forEachTag { tag ->
                    when (tag) {
                        1 -> roomUuid = STRING.decode(reader)
                        2 -> data = BYTES.decode(reader)
                        3 -> context = STRING.decode(reader)
                        // Each tag-4 string is one peer id, appended in wire order.
                        4 -> peerIds.add(STRING.decode(reader))
                        5 -> type = BroadcastType.ADAPTER.decode(reader)
                        else -> reader.readUnknownField(tag)
                    }
                }
                return BroadcastMessage(roomUuid, data, context, peerIds, type, unknownFields)
            }

            // Copies all five fields and drops only the unknown fields.
            override fun redact(value: BroadcastMessage) = BroadcastMessage(value.room_uuid, value.data, value.context, value.peer_ids, value.broadcast_type)
        }
    }
}
