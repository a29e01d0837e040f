/*
 * Encodes and decodes shared media protobuf messages with Wire. Each message has its ProtoAdapter
 * in its companion object. encode writes the known fields in tag order through encodeWithTag, and
 * encodedSize sums the same tags, so the length prefix of a nested message matches what encode
 * writes. decode walks the tags with forEachTag: it keeps the last value for a scalar, appends to
 * repeated fields and merges map entries. It collects unrecognised tags as unknownFields, which
 * encode writes back at the end. Messages nest through each other's ADAPTER, so RenegotiateRequest
 * carries a Description and ConsumerIdsMap carries ConsumerState values.
 */
package media

import com.squareup.wire.EnumAdapter
import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.Syntax.PROTO_3
import com.squareup.wire.WireEnum
import okio.ByteString

// The media node's common messages (media/common.proto). Field ids are this project's own, as for
// the room messages; the media node stand-in reads them from here.

/** Whether a producer carries audio or video. */
enum class MediaKind(override val value: Int) : WireEnum {
    /**
     * AUDIO is value 0. It is the identity given to EnumAdapter and the default both in
     * ProducerState and in its decoder, so a producer whose kind field is missing reads as audio.
     */
    AUDIO(0),
    VIDEO(1),
    ;

    companion object {
        @JvmField
        val ADAPTER: ProtoAdapter<MediaKind> = object : EnumAdapter<MediaKind>(MediaKind::class, PROTO_3, AUDIO) {
            // Maps a wire number back by scanning entries. A number with no entry, such as 2,
            // yields null rather than a constant.
            override fun fromValue(value: Int): MediaKind? = entries.firstOrNull { it.value == value }
        }
    }
}

/** A session description: type (1, "offer" or "answer") and SDP text (2). */
class Description(
    val type: String = "",
    val sdp: String = "",
    unknownFields: ByteString = ByteString.EMPTY,
) : Message<Description, Nothing>(ADAPTER, unknownFields) {
    /**
     * Wire's Message requires newBuilder, but these proto3 messages have no builder, so the type
     * is Nothing and the call always throws. Build instances with the constructor instead.
     */
    override fun newBuilder(): Nothing = throw AssertionError("Builders are only available in proto2 syntax")

    companion object {
        // @JvmField exposes ADAPTER as a static Java field. The constructor arguments give
        // length-delimited encoding, the type URL, proto3 syntax, no identity value and the schema
        // file.
        @JvmField
        val ADAPTER: ProtoAdapter<Description> = object : ProtoAdapter<Description>(
            FieldEncoding.LENGTH_DELIMITED, Description::class, "type.googleapis.com/media.Description", PROTO_3, null, "media/common.proto",
        ) {
            // Must count exactly the bytes that encode writes, because an enclosing message
            // prefixes this message with its size. Type "offer" costs 1 tag byte, 1 length byte
            // and 5 bytes of text, 7 in all.
            override fun encodedSize(value: Description): Int = value.unknownFields.size +
                STRING.encodedSizeWithTag(1, value.type) + STRING.encodedSizeWithTag(2, value.sdp)

            override fun encode(writer: ProtoWriter, value: Description) {
                STRING.encodeWithTag(writer, 1, value.type)
                STRING.encodeWithTag(writer, 2, value.sdp)
                // The unknown fields kept by decode go last, so fields this schema lacks survive a
                // decode and encode round trip.
                writer.writeBytes(value.unknownFields)
            }

            override fun decode(reader: ProtoReader): Description {
                var type = ""
                var sdp = ""
                // forEachTag runs the block once per field in wire order and returns the bytes of
                // the fields passed to readUnknownField. A repeated tag overwrites the earlier
                // value.
                val unknownFields = reader.forEachTag { tag ->
                    when (tag) {
                        1 -> type = STRING.decode(reader)
                        2 -> sdp = STRING.decode(reader)
                        else -> reader.readUnknownField(tag)
                    }
                }
                return Description(type, sdp, unknownFields)
            }

            // No field is marked as redacted, so redact copies both strings and drops only
            // unknownFields.
            override fun redact(value: Description) = Description(value.type, value.sdp)
        }
    }
}

/**
 * A producer as the media node tells of it: id (1), kind (2), paused (3), screen share (4), codec
 * mime type (5), its transport (6) and its peer (7).
 */
class ProducerState(
    val producerId: String = "",
    val kind: MediaKind = MediaKind.AUDIO,
    val paused: Boolean = false,
    val isScreenShare: Boolean = false,
    val mimeType: String? = null,
    val transportId: String? = null,
    val peerId: String = "",
    unknownFields: ByteString = ByteString.EMPTY,
) : Message<ProducerState, Nothing>(ADAPTER, unknownFields) {
    override fun newBuilder(): Nothing = throw AssertionError("Builders are only available in proto2 syntax")

    companion object {
        @JvmField
        val ADAPTER: ProtoAdapter<ProducerState> = object : ProtoAdapter<ProducerState>(
            FieldEncoding.LENGTH_DELIMITED, ProducerState::class, "type.googleapis.com/media.ProducerState", PROTO_3, null, "media/common.proto",
        ) {
            // A null mimeType or transportId adds nothing here, and encode writes no tag for it,
            // so it decodes back as null. Non-null fields are written even when empty or false.
            // For example, VIDEO costs tag byte 16 plus value 1, 2 bytes.
            override fun encodedSize(value: ProducerState): Int = value.unknownFields.size +
                STRING.encodedSizeWithTag(1, value.producerId) + MediaKind.ADAPTER.encodedSizeWithTag(2, value.kind) +
                BOOL.encodedSizeWithTag(3, value.paused) + BOOL.encodedSizeWithTag(4, value.isScreenShare) +
                STRING.encodedSizeWithTag(5, value.mimeType) + STRING.encodedSizeWithTag(6, value.transportId) +
                STRING.encodedSizeWithTag(7, value.peerId)

            override fun encode(writer: ProtoWriter, value: ProducerState) {
                STRING.encodeWithTag(writer, 1, value.producerId)
                MediaKind.ADAPTER.encodeWithTag(writer, 2, value.kind)
                BOOL.encodeWithTag(writer, 3, value.paused)
                BOOL.encodeWithTag(writer, 4, value.isScreenShare)
                STRING.encodeWithTag(writer, 5, value.mimeType)
                STRING.encodeWithTag(writer, 6, value.transportId)
                STRING.encodeWithTag(writer, 7, value.peerId)
                writer.writeBytes(value.unknownFields)
            }

            // The starting values mirror the constructor defaults, so fields absent on the wire
            // come out as empty strings, AUDIO, false and null.
            override fun decode(reader: ProtoReader): ProducerState {
                var producerId = ""
                var kind = MediaKind.AUDIO
                var paused = false
                var screenShare = false
                var mimeType: String? = null
                var transportId: String? = null
                var peerId = ""
                val unknownFields = reader.forEachTag { tag ->
                    when (tag) {
                        1 -> producerId = STRING.decode(reader)
                        2 -> kind = MediaKind.ADAPTER.decode(reader)
                        3 -> paused = BOOL.decode(reader)
                        4 -> screenShare = BOOL.decode(reader)
                        5 -> mimeType = STRING.decode(reader)
                        6 -> transportId = STRING.decode(reader)
                        7 -> peerId = STRING.decode(reader)
                        else -> reader.readUnknownField(tag)
                    }
                }
                // Arguments follow the constructor's order. A new field has to be added here and
                // in encodedSize, encode and redact together.
                return ProducerState(producerId, kind, paused, screenShare, mimeType, transportId, peerId, unknownFields)
            }

            // Copies every known field and leaves out unknownFields.
            override fun redact(value: ProducerState) =
                ProducerState(value.producerId, value.kind, value.paused, value.isScreenShare, value.mimeType, value.transportId, value.peerId)
        }
    }
}

/** The track a consumer receives: track id (1) and stream id (2), as its SDP section names them. */
class ProducerTrack(
    val trackId: String = "",
    val streamId: String = "",
    unknownFields: ByteString = ByteString.EMPTY,
) : Message<ProducerTrack, Nothing>(ADAPTER, unknownFields) {
    override fun newBuilder(): Nothing = throw AssertionError("Builders are only available in proto2 syntax")

    companion object {
        @JvmField
        val ADAPTER: ProtoAdapter<ProducerTrack> = object : ProtoAdapter<ProducerTrack>(
            FieldEncoding.LENGTH_DELIMITED, ProducerTrack::class, "type.googleapis.com/media.ProducerTrack", PROTO_3, null, "media/common.proto",
        ) {
            // Both ids are non-null, so each costs at least a tag byte and a length byte, even
            // when it is empty.
            override fun encodedSize(value: ProducerTrack): Int = value.unknownFields.size +
                STRING.encodedSizeWithTag(1, value.trackId) + STRING.encodedSizeWithTag(2, value.streamId)

            override fun encode(writer: ProtoWriter, value: ProducerTrack) {
                STRING.encodeWithTag(writer, 1, value.trackId)
                STRING.encodeWithTag(writer, 2, value.streamId)
                writer.writeBytes(value.unknownFields)
            }

            // Both ids start empty, so a track message without them decodes to empty strings
            // rather than null.
            override fun decode(reader: ProtoReader): ProducerTrack {
                var trackId = ""
                var streamId = ""
                val unknownFields = reader.forEachTag { tag ->
                    when (tag) {
                        1 -> trackId = STRING.decode(reader)
                        2 -> streamId = STRING.decode(reader)
                        else -> reader.readUnknownField(tag)
                    }
                }
                return ProducerTrack(trackId, streamId, unknownFields)
            }

            override fun redact(value: ProducerTrack) = ProducerTrack(value.trackId, value.streamId)
        }
    }
}

/** The consumers a consume request created, by producer id (1). */
class ConsumerIdsMap(
    val consumers: Map<String, ConsumerState> = emptyMap(),
    unknownFields: ByteString = ByteString.EMPTY,
) : Message<ConsumerIdsMap, Nothing>(ADAPTER, unknownFields) {
    override fun newBuilder(): Nothing = throw AssertionError("Builders are only available in proto2 syntax")

    companion object {
        // One adapter serves the map field in encodedSize, encode and decode. Each entry travels
        // as its own tag-1 record with a string key and a ConsumerState value.
        private val MAP = ProtoAdapter.newMapAdapter(ProtoAdapter.STRING, ConsumerState.ADAPTER)

        @JvmField
        val ADAPTER: ProtoAdapter<ConsumerIdsMap> = object : ProtoAdapter<ConsumerIdsMap>(
            FieldEncoding.LENGTH_DELIMITED, ConsumerIdsMap::class, "type.googleapis.com/media.ConsumerIdsMap", PROTO_3, null, "media/common.proto",
        ) {
            // Sums the size of every entry record, each with its own tag and length prefix. An
            // empty map adds nothing.
            override fun encodedSize(value: ConsumerIdsMap): Int = value.unknownFields.size + MAP.encodedSizeWithTag(1, value.consumers)

            override fun encode(writer: ProtoWriter, value: ConsumerIdsMap) {
                MAP.encodeWithTag(writer, 1, value.consumers)
                writer.writeBytes(value.unknownFields)
            }

            override fun decode(reader: ProtoReader): ConsumerIdsMap {
                val consumers = mutableMapOf<String, ConsumerState>()
                val unknownFields = reader.forEachTag { tag ->
                    when (tag) {
                        // Each tag-1 record decodes to a one-entry map, and putAll gathers them. A
                        // producer id that appears twice keeps its later consumer.
                        1 -> consumers.putAll(MAP.decode(reader))
                        else -> reader.readUnknownField(tag)
                    }
                }
                // The mutable map built above is handed to the constructor as the consumers value.
                return ConsumerIdsMap(consumers, unknownFields)
            }

            override fun redact(value: ConsumerIdsMap) = ConsumerIdsMap(value.consumers)
        }
    }
}

/** The codec a consumer prefers: its mime type (1). */
class RtpCodec(
    val mimeType: String = "",
    unknownFields: ByteString = ByteString.EMPTY,
) : Message<RtpCodec, Nothing>(ADAPTER, unknownFields) {
    override fun newBuilder(): Nothing = throw AssertionError("Builders are only available in proto2 syntax")

    companion object {
        @JvmField
        val ADAPTER: ProtoAdapter<RtpCodec> = object : ProtoAdapter<RtpCodec>(
            FieldEncoding.LENGTH_DELIMITED, RtpCodec::class, "type.googleapis.com/media.RtpCodec", PROTO_3, null, "media/common.proto",
        ) {
            // A mime type of "audio/opus" costs 1 tag byte, 1 length byte and 10 bytes of text, 12
            // in all.
            override fun encodedSize(value: RtpCodec): Int = value.unknownFields.size + STRING.encodedSizeWithTag(1, value.mimeType)

            override fun encode(writer: ProtoWriter, value: RtpCodec) {
                STRING.encodeWithTag(writer, 1, value.mimeType)
                writer.writeBytes(value.unknownFields)
            }

            // mimeType starts empty, so a codec message without field 1 decodes to an empty
            // string.
            override fun decode(reader: ProtoReader): RtpCodec {
                var mimeType = ""
                val unknownFields = reader.forEachTag { tag ->
                    when (tag) {
                        1 -> mimeType = STRING.decode(reader)
                        else -> reader.readUnknownField(tag)
                    }
                }
                return RtpCodec(mimeType, unknownFields)
            }

            // Keeps mimeType and drops unknownFields.
            override fun redact(value: RtpCodec) = RtpCodec(value.mimeType)
        }
    }
}

/** The simulcast layer a consumer asks for: spatial (1) and temporal (2). */
class Simulcast(
    val spatialLayer: Int = 0,
    val temporalLayer: Int = 0,
    unknownFields: ByteString = ByteString.EMPTY,
) : Message<Simulcast, Nothing>(ADAPTER, unknownFields) {
    override fun newBuilder(): Nothing = throw AssertionError("Builders are only available in proto2 syntax")

    companion object {
        @JvmField
        val ADAPTER: ProtoAdapter<Simulcast> = object : ProtoAdapter<Simulcast>(
            FieldEncoding.LENGTH_DELIMITED, Simulcast::class, "type.googleapis.com/media.Simulcast", PROTO_3, null, "media/common.proto",
        ) {
            // Both layers are varints. Spatial 2 and temporal 1 take one tag byte and one value
            // byte each, 4 bytes in all.
            override fun encodedSize(value: Simulcast): Int = value.unknownFields.size +
                INT32.encodedSizeWithTag(1, value.spatialLayer) + INT32.encodedSizeWithTag(2, value.temporalLayer)

            // INT32 writes a negative layer as a ten-byte varint.
            override fun encode(writer: ProtoWriter, value: Simulcast) {
                INT32.encodeWithTag(writer, 1, value.spatialLayer)
                INT32.encodeWithTag(writer, 2, value.temporalLayer)
                writer.writeBytes(value.unknownFields)
            }

            // Both layers start at 0, so a missing layer reads as 0.
            override fun decode(reader: ProtoReader): Simulcast {
                var spatial = 0
                var temporal = 0
                val unknownFields = reader.forEachTag { tag ->
                    when (tag) {
                        1 -> spatial = INT32.decode(reader)
                        2 -> temporal = INT32.decode(reader)
                        else -> reader.readUnknownField(tag)
                    }
                }
                return Simulcast(spatial, temporal, unknownFields)
            }

            // Keeps both layers and drops unknownFields.
            override fun redact(value: Simulcast) = Simulcast(value.spatialLayer, value.temporalLayer)
        }
    }
}

/** A transport's new local description after a renegotiation: the transport (1) and the description (2). */
class RenegotiateRequest(
    val transportId: String = "",
    val description: Description? = null,
    unknownFields: ByteString = ByteString.EMPTY,
) : Message<RenegotiateRequest, Nothing>(ADAPTER, unknownFields) {
    override fun newBuilder(): Nothing = throw AssertionError("Builders are only available in proto2 syntax")

    companion object {
        @JvmField
        val ADAPTER: ProtoAdapter<RenegotiateRequest> = object : ProtoAdapter<RenegotiateRequest>(
            FieldEncoding.LENGTH_DELIMITED, RenegotiateRequest::class, "type.googleapis.com/media.RenegotiateRequest", PROTO_3, null, "media/common.proto",
        ) {
            // A null description adds zero here and encode skips it, so it decodes back as null.
            // Otherwise its size includes its own tag and length prefix.
            override fun encodedSize(value: RenegotiateRequest): Int = value.unknownFields.size +
                STRING.encodedSizeWithTag(1, value.transportId) + Description.ADAPTER.encodedSizeWithTag(2, value.description)

            override fun encode(writer: ProtoWriter, value: RenegotiateRequest) {
                STRING.encodeWithTag(writer, 1, value.transportId)
                // The description goes through Description.ADAPTER under tag 2 as a
                // length-delimited nested message. Its bytes come from Description's own encode.
                Description.ADAPTER.encodeWithTag(writer, 2, value.description)
                writer.writeBytes(value.unknownFields)
            }

            override fun decode(reader: ProtoReader): RenegotiateRequest {
                var transportId = ""
                var description: Description? = null
                val unknownFields = reader.forEachTag { tag ->
                    when (tag) {
                        1 -> transportId = STRING.decode(reader)
                        // Decodes the nested bytes with Description's decoder. If tag 2 appears
                        // more than once, the last description is kept.
                        2 -> description = Description.ADAPTER.decode(reader)
                        else -> reader.readUnknownField(tag)
                    }
                }
                return RenegotiateRequest(transportId, description, unknownFields)
            }

            // Passes on the same Description instance, so its own unknown fields stay while this
            // message's unknownFields are dropped.
            override fun redact(value: RenegotiateRequest) = RenegotiateRequest(value.transportId, value.description)
        }
    }
}

/** What a peer can send or receive: codecs (1) and header extensions (2). */
class RtpCapabilities(
    val codecs: List<Codec> = emptyList(),
    val headerExtensions: List<HeaderExtension> = emptyList(),
    unknownFields: ByteString = ByteString.EMPTY,
) : Message<RtpCapabilities, Nothing>(ADAPTER, unknownFields) {
    override fun newBuilder(): Nothing = throw AssertionError("Builders are only available in proto2 syntax")

    companion object {
        @JvmField
        val ADAPTER: ProtoAdapter<RtpCapabilities> = object : ProtoAdapter<RtpCapabilities>(
            FieldEncoding.LENGTH_DELIMITED, RtpCapabilities::class, "type.googleapis.com/media.RtpCapabilities", PROTO_3, null, "media/common.proto",
        ) {
            // asRepeated writes each element under the same tag, so the size is the sum over the
            // codecs under tag 1 and the header extensions under tag 2.
            override fun encodedSize(value: RtpCapabilities): Int = value.unknownFields.size +
                Codec.ADAPTER.asRepeated().encodedSizeWithTag(1, value.codecs) + HeaderExtension.ADAPTER.asRepeated().encodedSizeWithTag(2, value.headerExtensions)

            // All codecs are written before all header extensions, each list in its own order.
            override fun encode(writer: ProtoWriter, value: RtpCapabilities) {
                Codec.ADAPTER.asRepeated().encodeWithTag(writer, 1, value.codecs)
                HeaderExtension.ADAPTER.asRepeated().encodeWithTag(writer, 2, value.headerExtensions)
                writer.writeBytes(value.unknownFields)
            }

            // Each tag-1 or tag-2 record adds one element in wire order, so the two kinds may
            // arrive interleaved and each list keeps its own order.
            override fun decode(reader: ProtoReader): RtpCapabilities {
                val codecs = mutableListOf<Codec>()
                val extensions = mutableListOf<HeaderExtension>()
                val unknownFields = reader.forEachTag { tag ->
                    when (tag) {
                        1 -> codecs.add(Codec.ADAPTER.decode(reader))
                        2 -> extensions.add(HeaderExtension.ADAPTER.decode(reader))
                        else -> reader.readUnknownField(tag)
                    }
                }
                return RtpCapabilities(codecs, extensions, unknownFields)
            }

            // Keeps both lists as they are and drops unknownFields.
            override fun redact(value: RtpCapabilities) = RtpCapabilities(value.codecs, value.headerExtensions)
        }
    }
}
