/*
 * Converts the requests and answers exchanged with the media node to and from protobuf bytes.
 * These cover joining and leaving a media room and producing, closing and pausing tracks. Each
 * class holds its fields and a companion ADAPTER that sizes, writes, reads and redacts it, and
 * nested types such as GeoLocation, Participant, Description and MediaKind go through their own
 * adapters. Unlike the host-control messages, these adapters write every non-null field even when
 * it holds its default, and leave out only a null nested message. Decoding keeps unrecognised tags
 * in unknownFields.
 */
package app.media.edge

import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.Syntax.PROTO_3
import media.Description
import media.MediaKind
import okio.ByteString

// The media node's requests and answers (media/client_edge.proto). Field ids are this project's
// own, as for the room messages; the media node stand-in reads them from here.

/** Joining the media room: the room (1), whether the peer stays hidden (2), the peer (3) and where it is (4). */
class JoinRoomRequest(
    val room_uuid: String = "",
    val hidden: Boolean = false,
    val peer_id: String = "",
    val geoLocation: GeoLocation? = null,
    unknownFields: ByteString = ByteString.EMPTY,
) : Message<JoinRoomRequest, Nothing>(ADAPTER, unknownFields) {
    /**
     * This always throws, so a join request is built with the constructor.
     */
    override fun newBuilder(): Nothing = throw AssertionError("Builders are only available in proto2 syntax")

    companion object {
        @JvmField
        val ADAPTER: ProtoAdapter<JoinRoomRequest> = object : ProtoAdapter<JoinRoomRequest>(
            FieldEncoding.LENGTH_DELIMITED, JoinRoomRequest::class, "type.googleapis.com/media.edge.JoinRoomRequest", PROTO_3, null, "media/client_edge.proto",
        ) {
            // This must count the same fields that encode writes. An empty room_uuid still costs a
            // key and a zero length byte (2 bytes), hidden always costs 2, and a null geoLocation
            // costs nothing.
            override fun encodedSize(value: JoinRoomRequest): Int = value.unknownFields.size +
                STRING.encodedSizeWithTag(1, value.room_uuid) + BOOL.encodedSizeWithTag(2, value.hidden) +
                STRING.encodedSizeWithTag(3, value.peer_id) + GeoLocation.ADAPTER.encodedSizeWithTag(4, value.geoLocation)

            // This order sets only the byte order. Decode accepts the tags in any order.
            override fun encode(writer: ProtoWriter, value: JoinRoomRequest) {
                STRING.encodeWithTag(writer, 1, value.room_uuid)
                BOOL.encodeWithTag(writer, 2, value.hidden)
                STRING.encodeWithTag(writer, 3, value.peer_id)
                GeoLocation.ADAPTER.encodeWithTag(writer, 4, value.geoLocation)
                writer.writeBytes(value.unknownFields)
            }

            // Each local starts at the constructor default, so a field absent from the bytes
            // decodes to that default, and geoLocation stays null without tag 4.
            override fun decode(reader: ProtoReader): JoinRoomRequest {
                var roomUuid = ""
                var hidden = false
                var peerId = ""
                var geoLocation: GeoLocation? = null
                // forEachTag hands each tag to this block and returns the bytes of the tags passed
                // to readUnknownField. When a scalar tag repeats, the last value wins.
                val unknownFields = reader.forEachTag { tag ->
                    when (tag) {
                        1 -> roomUuid = STRING.decode(reader)
                        2 -> hidden = BOOL.decode(reader)
                        3 -> peerId = STRING.decode(reader)
                        4 -> geoLocation = GeoLocation.ADAPTER.decode(reader)
                        else -> reader.readUnknownField(tag)
                    }
                }
                // The arguments are positional and must follow the constructor order: room_uuid,
                // hidden, peer_id, geoLocation, unknownFields. Swapping the two strings would
                // still compile.
                return JoinRoomRequest(roomUuid, hidden, peerId, geoLocation, unknownFields)
            }

            // Only unknownFields are dropped. geoLocation is passed on as it is, without being
            // redacted itself.
            override fun redact(value: JoinRoomRequest) = JoinRoomRequest(value.room_uuid, value.hidden, value.peer_id, value.geoLocation)
        }
    }
}

/** The answer to a completed join: the peers already in the media room with what they produce (1). */
class PeerJoinCompleteResponse(
    val participants: List<Participant> = emptyList(),
    unknownFields: ByteString = ByteString.EMPTY,
) : Message<PeerJoinCompleteResponse, Nothing>(ADAPTER, unknownFields) {
    override fun newBuilder(): Nothing = throw AssertionError("Builders are only available in proto2 syntax")

    companion object {
        @JvmField
        val ADAPTER: ProtoAdapter<PeerJoinCompleteResponse> = object : ProtoAdapter<PeerJoinCompleteResponse>(
            FieldEncoding.LENGTH_DELIMITED, PeerJoinCompleteResponse::class, "type.googleapis.com/media.edge.PeerJoinCompleteResponse", PROTO_3, null, "media/client_edge.proto",
        ) {
            // asRepeated gives each participant its own tag-1 entry, and an empty list adds no
            // bytes. For example, two participants with 10-byte and 20-byte bodies take (1 + 1 +
            // 10) + (1 + 1 + 20) = 34 bytes.
            override fun encodedSize(value: PeerJoinCompleteResponse): Int = value.unknownFields.size +
                Participant.ADAPTER.asRepeated().encodedSizeWithTag(1, value.participants)

            override fun encode(writer: ProtoWriter, value: PeerJoinCompleteResponse) {
                Participant.ADAPTER.asRepeated().encodeWithTag(writer, 1, value.participants)
                writer.writeBytes(value.unknownFields)
            }

            // Each tag 1 appends one participant, so entries keep their wire order and duplicates
            // stay. Without any tag 1, the list is empty.
            override fun decode(reader: ProtoReader): PeerJoinCompleteResponse {
                val participants = mutableListOf<Participant>()
                val unknownFields = reader.forEachTag { tag ->
                    when (tag) {
                        1 -> participants.add(Participant.ADAPTER.decode(reader))
                        else -> reader.readUnknownField(tag)
                    }
                }
                return PeerJoinCompleteResponse(participants, unknownFields)
            }

            // The participant list is kept as decoded, with each Participant unredacted, and
            // unknownFields are cleared.
            override fun redact(value: PeerJoinCompleteResponse) = PeerJoinCompleteResponse(value.participants)
        }
    }
}

/** Leaving the media room; it carries nothing. */
class LeaveRoomRequest(
    unknownFields: ByteString = ByteString.EMPTY,
) : Message<LeaveRoomRequest, Nothing>(ADAPTER, unknownFields) {
    override fun newBuilder(): Nothing = throw AssertionError("Builders are only available in proto2 syntax")

    companion object {
        @JvmField
        val ADAPTER: ProtoAdapter<LeaveRoomRequest> = object : ProtoAdapter<LeaveRoomRequest>(
            FieldEncoding.LENGTH_DELIMITED, LeaveRoomRequest::class, "type.googleapis.com/media.edge.LeaveRoomRequest", PROTO_3, null, "media/client_edge.proto",
        ) {
            // With no fields, the size is the unknown-field bytes alone, which is 0 for a freshly
            // built request.
            override fun encodedSize(value: LeaveRoomRequest): Int = value.unknownFields.size

            // This writes only unknown fields decoded earlier, so a constructed request encodes to
            // no bytes.
            override fun encode(writer: ProtoWriter, value: LeaveRoomRequest) = writer.writeBytes(value.unknownFields)

            // Passing readUnknownField as the handler stores every tag as unknown, so nothing read
            // is lost and nothing is interpreted.
            override fun decode(reader: ProtoReader): LeaveRoomRequest = LeaveRoomRequest(reader.forEachTag(reader::readUnknownField))

            // The result carries nothing, so redaction returns a blank request.
            override fun redact(value: LeaveRoomRequest) = LeaveRoomRequest()
        }
    }
}

/** The answer to a leave: whether the node let the peer go (1). */
class LeaveRoomResponse(
    val success: Boolean = false,
    unknownFields: ByteString = ByteString.EMPTY,
) : Message<LeaveRoomResponse, Nothing>(ADAPTER, unknownFields) {
    override fun newBuilder(): Nothing = throw AssertionError("Builders are only available in proto2 syntax")

    companion object {
        @JvmField
        val ADAPTER: ProtoAdapter<LeaveRoomResponse> = object : ProtoAdapter<LeaveRoomResponse>(
            FieldEncoding.LENGTH_DELIMITED, LeaveRoomResponse::class, "type.googleapis.com/media.edge.LeaveRoomResponse", PROTO_3, null, "media/client_edge.proto",
        ) {
            // success is always counted, so the size is at least 2: one key byte and one value
            // byte.
            override fun encodedSize(value: LeaveRoomResponse): Int = value.unknownFields.size + BOOL.encodedSizeWithTag(1, value.success)

            // false is written too, so a refusal appears in the bytes as an explicit tag 1 with
            // value 0.
            override fun encode(writer: ProtoWriter, value: LeaveRoomResponse) {
                BOOL.encodeWithTag(writer, 1, value.success)
                writer.writeBytes(value.unknownFields)
            }

            // Without tag 1, success stays false, which decodes the same as an explicit false.
            override fun decode(reader: ProtoReader): LeaveRoomResponse {
                var success = false
                val unknownFields = reader.forEachTag { tag ->
                    when (tag) {
                        1 -> success = BOOL.decode(reader)
                        else -> reader.readUnknownField(tag)
                    }
                }
                return LeaveRoomResponse(success, unknownFields)
            }

            // success is kept, and unknownFields are dropped.
            override fun redact(value: LeaveRoomResponse) = LeaveRoomResponse(value.success)
        }
    }
}

/**
 * Producing a track on a send transport: the transport (1), kind (2), the offer that adds it (3),
 * whether it starts paused (4), screen share (5), its SDP section (6) and codec mime type (7).
 */
class ProduceRequest(
    val transportId: String = "",
    val kind: MediaKind = MediaKind.AUDIO,
    val description: Description? = null,
    val paused: Boolean = false,
    val screenShare: Boolean = false,
    val mid: String = "",
    val mimeType: String = "",
    unknownFields: ByteString = ByteString.EMPTY,
) : Message<ProduceRequest, Nothing>(ADAPTER, unknownFields) {
    override fun newBuilder(): Nothing = throw AssertionError("Builders are only available in proto2 syntax")

    companion object {
        @JvmField
        val ADAPTER: ProtoAdapter<ProduceRequest> = object : ProtoAdapter<ProduceRequest>(
            FieldEncoding.LENGTH_DELIMITED, ProduceRequest::class, "type.googleapis.com/media.edge.ProduceRequest", PROTO_3, null, "media/client_edge.proto",
        ) {
            // This sums the seven fields in the order encode writes them; only a null description
            // adds nothing. For example, with every string empty and both flags false, tags 1, 6
            // and 7 cost 2 bytes each and the two flags 2 each, 10 bytes, plus whatever the kind
            // adapter reports.
            override fun encodedSize(value: ProduceRequest): Int = value.unknownFields.size +
                STRING.encodedSizeWithTag(1, value.transportId) + MediaKind.ADAPTER.encodedSizeWithTag(2, value.kind) +
                Description.ADAPTER.encodedSizeWithTag(3, value.description) + BOOL.encodedSizeWithTag(4, value.paused) +
                BOOL.encodedSizeWithTag(5, value.screenShare) + STRING.encodedSizeWithTag(6, value.mid) + STRING.encodedSizeWithTag(7, value.mimeType)

            // description is the only field that can be missing from the bytes. Every other field
            // is written even when it is empty or false.
            override fun encode(writer: ProtoWriter, value: ProduceRequest) {
                STRING.encodeWithTag(writer, 1, value.transportId)
                MediaKind.ADAPTER.encodeWithTag(writer, 2, value.kind)
                Description.ADAPTER.encodeWithTag(writer, 3, value.description)
                BOOL.encodeWithTag(writer, 4, value.paused)
                BOOL.encodeWithTag(writer, 5, value.screenShare)
                STRING.encodeWithTag(writer, 6, value.mid)
                STRING.encodeWithTag(writer, 7, value.mimeType)
                writer.writeBytes(value.unknownFields)
            }

            // The defaults mirror the constructor, with kind starting as AUDIO, so a request
            // without tag 2 decodes as audio.
            override fun decode(reader: ProtoReader): ProduceRequest {
                var transportId = ""
                var kind = MediaKind.AUDIO
                var description: Description? = null
                var paused = false
                var screenShare = false
                var mid = ""
                var mimeType = ""
                val unknownFields = reader.forEachTag { tag ->
                    when (tag) {
                        1 -> transportId = STRING.decode(reader)
                        2 -> kind = MediaKind.ADAPTER.decode(reader)
                        3 -> description = Description.ADAPTER.decode(reader)
                        4 -> paused = BOOL.decode(reader)
                        5 -> screenShare = BOOL.decode(reader)
                        6 -> mid = STRING.decode(reader)
                        7 -> mimeType = STRING.decode(reader)
                        else -> reader.readUnknownField(tag)
                    }
                }
                // The arguments are positional in constructor order. mid and mimeType are both
                // strings, so swapping them would compile and go unnoticed.
                return ProduceRequest(transportId, kind, description, paused, screenShare, mid, mimeType, unknownFields)
            }

            // Every field is kept, including the nested description as it is. Only unknownFields
            // are cleared.
            override fun redact(value: ProduceRequest) =
                ProduceRequest(value.transportId, value.kind, value.description, value.paused, value.screenShare, value.mid, value.mimeType)
        }
    }
}

/** The node's answer to a produce: the new producer (1) and the answer to the offer (2). */
class ProduceResponse(
    val producerId: String = "",
    val description: Description? = null,
    unknownFields: ByteString = ByteString.EMPTY,
) : Message<ProduceResponse, Nothing>(ADAPTER, unknownFields) {
    override fun newBuilder(): Nothing = throw AssertionError("Builders are only available in proto2 syntax")

    companion object {
        @JvmField
        val ADAPTER: ProtoAdapter<ProduceResponse> = object : ProtoAdapter<ProduceResponse>(
            FieldEncoding.LENGTH_DELIMITED, ProduceResponse::class, "type.googleapis.com/media.edge.ProduceResponse", PROTO_3, null, "media/client_edge.proto",
        ) {
            // An empty producerId still costs 2 bytes, and a null description costs none.
            override fun encodedSize(value: ProduceResponse): Int = value.unknownFields.size +
                STRING.encodedSizeWithTag(1, value.producerId) + Description.ADAPTER.encodedSizeWithTag(2, value.description)

            override fun encode(writer: ProtoWriter, value: ProduceResponse) {
                STRING.encodeWithTag(writer, 1, value.producerId)
                Description.ADAPTER.encodeWithTag(writer, 2, value.description)
                writer.writeBytes(value.unknownFields)
            }

            // A reply without tag 2 leaves description null rather than holding an empty
            // Description.
            override fun decode(reader: ProtoReader): ProduceResponse {
                var producerId = ""
                var description: Description? = null
                val unknownFields = reader.forEachTag { tag ->
                    when (tag) {
                        1 -> producerId = STRING.decode(reader)
                        2 -> description = Description.ADAPTER.decode(reader)
                        else -> reader.readUnknownField(tag)
                    }
                }
                // The positional order producerId, description, unknownFields must match the
                // constructor.
                return ProduceResponse(producerId, description, unknownFields)
            }

            // Both fields are kept, and unknownFields are dropped.
            override fun redact(value: ProduceResponse) = ProduceResponse(value.producerId, value.description)
        }
    }
}

/** Closing a producer: the producer (1) and the offer that stops its section (2). */
class CloseProducerRequest(
    val producerId: String = "",
    val description: Description? = null,
    unknownFields: ByteString = ByteString.EMPTY,
) : Message<CloseProducerRequest, Nothing>(ADAPTER, unknownFields) {
    override fun newBuilder(): Nothing = throw AssertionError("Builders are only available in proto2 syntax")

    companion object {
        @JvmField
        val ADAPTER: ProtoAdapter<CloseProducerRequest> = object : ProtoAdapter<CloseProducerRequest>(
            FieldEncoding.LENGTH_DELIMITED, CloseProducerRequest::class, "type.googleapis.com/media.edge.CloseProducerRequest", PROTO_3, null, "media/client_edge.proto",
        ) {
            // This uses the same layout as ProduceResponse: the producer id at tag 1 and the offer
            // at tag 2.
            override fun encodedSize(value: CloseProducerRequest): Int = value.unknownFields.size +
                STRING.encodedSizeWithTag(1, value.producerId) + Description.ADAPTER.encodedSizeWithTag(2, value.description)

            // The producer id is always written. The offer is written only when it is not null.
            override fun encode(writer: ProtoWriter, value: CloseProducerRequest) {
                STRING.encodeWithTag(writer, 1, value.producerId)
                Description.ADAPTER.encodeWithTag(writer, 2, value.description)
                writer.writeBytes(value.unknownFields)
            }

            // Absent fields decode to an empty producerId and a null description.
            override fun decode(reader: ProtoReader): CloseProducerRequest {
                var producerId = ""
                var description: Description? = null
                val unknownFields = reader.forEachTag { tag ->
                    when (tag) {
                        1 -> producerId = STRING.decode(reader)
                        2 -> description = Description.ADAPTER.decode(reader)
                        else -> reader.readUnknownField(tag)
                    }
                }
                return CloseProducerRequest(producerId, description, unknownFields)
            }

            // Both fields are kept, and only unknownFields are cleared.
            override fun redact(value: CloseProducerRequest) = CloseProducerRequest(value.producerId, value.description)
        }
    }
}

/** The node's answer to a close: the answer to its offer (1). */
class CloseProducerResponse(
    val description: Description? = null,
    unknownFields: ByteString = ByteString.EMPTY,
) : Message<CloseProducerResponse, Nothing>(ADAPTER, unknownFields) {
    override fun newBuilder(): Nothing = throw AssertionError("Builders are only available in proto2 syntax")

    companion object {
        @JvmField
        val ADAPTER: ProtoAdapter<CloseProducerResponse> = object : ProtoAdapter<CloseProducerResponse>(
            FieldEncoding.LENGTH_DELIMITED, CloseProducerResponse::class, "type.googleapis.com/media.edge.CloseProducerResponse", PROTO_3, null, "media/client_edge.proto",
        ) {
            // When description is null, the size is the unknown fields alone, because a null
            // nested message is skipped.
            override fun encodedSize(value: CloseProducerResponse): Int = value.unknownFields.size + Description.ADAPTER.encodedSizeWithTag(1, value.description)

            // A null description writes no tag 1, so such a response encodes to its unknown fields
            // only.
            override fun encode(writer: ProtoWriter, value: CloseProducerResponse) {
                Description.ADAPTER.encodeWithTag(writer, 1, value.description)
                writer.writeBytes(value.unknownFields)
            }

            // Without tag 1, description stays null.
            override fun decode(reader: ProtoReader): CloseProducerResponse {
                var description: Description? = null
                val unknownFields = reader.forEachTag { tag ->
                    when (tag) {
                        1 -> description = Description.ADAPTER.decode(reader)
                        else -> reader.readUnknownField(tag)
                    }
                }
                return CloseProducerResponse(description, unknownFields)
            }

            // description is kept as it is, and unknownFields are dropped.
            override fun redact(value: CloseProducerResponse) = CloseProducerResponse(value.description)
        }
    }
}

/** Pausing or resuming a producer: the producer (1) and whether it pauses (2). */
class ToggleProducerRequest(
    val producerId: String = "",
    val pause: Boolean = false,
    unknownFields: ByteString = ByteString.EMPTY,
) : Message<ToggleProducerRequest, Nothing>(ADAPTER, unknownFields) {
    override fun newBuilder(): Nothing = throw AssertionError("Builders are only available in proto2 syntax")

    companion object {
        @JvmField
        val ADAPTER: ProtoAdapter<ToggleProducerRequest> = object : ProtoAdapter<ToggleProducerRequest>(
            FieldEncoding.LENGTH_DELIMITED, ToggleProducerRequest::class, "type.googleapis.com/media.edge.ToggleProducerRequest", PROTO_3, null, "media/client_edge.proto",
        ) {
            // Both fields are always counted. For example, a producer id of "abc" gives 1 + 1 + 3
            // = 5 bytes, and pause adds 2 more, 7 in all.
            override fun encodedSize(value: ToggleProducerRequest): Int = value.unknownFields.size +
                STRING.encodedSizeWithTag(1, value.producerId) + BOOL.encodedSizeWithTag(2, value.pause)

            // A false pause is still written, so a resume is sent as an explicit tag 2 with value
            // 0.
            override fun encode(writer: ProtoWriter, value: ToggleProducerRequest) {
                STRING.encodeWithTag(writer, 1, value.producerId)
                BOOL.encodeWithTag(writer, 2, value.pause)
                writer.writeBytes(value.unknownFields)
            }

            // A message without tag 2 decodes with pause false, the same as a resume.
            override fun decode(reader: ProtoReader): ToggleProducerRequest {
                var producerId = ""
                var pause = false
                val unknownFields = reader.forEachTag { tag ->
                    when (tag) {
                        1 -> producerId = STRING.decode(reader)
                        2 -> pause = BOOL.decode(reader)
                        else -> reader.readUnknownField(tag)
                    }
                }
                // The arguments follow the constructor order producerId, pause, unknownFields.
                return ToggleProducerRequest(producerId, pause, unknownFields)
            }

            // producerId and pause are kept. Only unknownFields are cleared.
            override fun redact(value: ToggleProducerRequest) = ToggleProducerRequest(value.producerId, value.pause)
        }
    }
}
