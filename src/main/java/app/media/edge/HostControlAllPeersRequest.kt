/*
 * Converts a host's request to switch off the audio, video or screen video of every peer to and
 * from protobuf bytes, with the three flags at tags 1 to 3. The companion ADAPTER does all the
 * work: encodedSize predicts the byte count, the two encode methods write the fields, and decode
 * rebuilds an instance. Tags that decode does not recognise are kept in unknownFields, so they
 * survive a round trip. There is no builder, so instances come only from the constructor.
 */
package app.media.edge

import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.ReverseProtoWriter
import com.squareup.wire.Syntax.PROTO_3
import okio.ByteString

/** Asks the media node to turn off the audio, video or screen video of every peer. Fields at their proto3 default are not written. */
class HostControlAllPeersRequest(
  val audioOff: Boolean = false,
  val videoOff: Boolean = false,
  val screenVideoOff: Boolean = false,
  unknownFields: ByteString = ByteString.EMPTY
) : Message<HostControlAllPeersRequest, Nothing>(ADAPTER, unknownFields) {
  /**
   * Calling this always throws, so a changed copy has to be made through the constructor.
   */
  public override fun newBuilder(): Nothing = throw
      AssertionError("Builders are deprecated and only available in proto2 syntax!")

  public companion object {
    @JvmField
    public val ADAPTER: ProtoAdapter<HostControlAllPeersRequest> = object : ProtoAdapter<HostControlAllPeersRequest>(
      FieldEncoding.LENGTH_DELIMITED,
      HostControlAllPeersRequest::class,
      "type.googleapis.com/media.edge.HostControlAllPeersRequest",
      PROTO_3,
      null,
      "media/client_edge.proto"
    ) {
      // This must agree with encode. Each true flag adds a one-byte key and a one-byte value. For
      // example, with audioOff and screenVideoOff set and no unknown fields, the size is 2 + 2 = 4
      // bytes. With all flags false, it is 0.
      public override fun encodedSize(`value`: HostControlAllPeersRequest): Int {
        var size = value.unknownFields.size
        if (value.audioOff != false) size += ProtoAdapter.BOOL.encodedSizeWithTag(1, value.audioOff)
        if (value.videoOff != false) size += ProtoAdapter.BOOL.encodedSizeWithTag(2, value.videoOff)
        if (value.screenVideoOff != false) size += ProtoAdapter.BOOL.encodedSizeWithTag(3, value.screenVideoOff)
        return size
      }

      public override fun encode(writer: ProtoWriter, `value`: HostControlAllPeersRequest) {
        if (value.audioOff != false) ProtoAdapter.BOOL.encodeWithTag(writer, 1, value.audioOff)
        if (value.videoOff != false) ProtoAdapter.BOOL.encodeWithTag(writer, 2, value.videoOff)
        if (value.screenVideoOff != false) ProtoAdapter.BOOL.encodeWithTag(writer, 3, value.screenVideoOff)
        writer.writeBytes(value.unknownFields)
      }

      // A reverse writer fills its buffer from the end, so these steps run opposite to the forward
      // encode: unknown fields first, then tags 3, 2 and 1. The finished bytes are therefore in
      // ascending tag order, with the unknown fields last.
      public override fun encode(writer: ReverseProtoWriter, `value`: HostControlAllPeersRequest) {
        writer.writeBytes(value.unknownFields)
        if (value.screenVideoOff != false) ProtoAdapter.BOOL.encodeWithTag(writer, 3, value.screenVideoOff)
        if (value.videoOff != false) ProtoAdapter.BOOL.encodeWithTag(writer, 2, value.videoOff)
        if (value.audioOff != false) ProtoAdapter.BOOL.encodeWithTag(writer, 1, value.audioOff)
      }

      public override fun decode(reader: ProtoReader): HostControlAllPeersRequest {
        var audioOff: Boolean = false
        var videoOff: Boolean = false
        var screenVideoOff: Boolean = false
        // Each flag starts false, so a field missing from the bytes reads as off, and a repeated
        // tag keeps its last value. Any other tag is stored raw and returned as unknownFields.
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            1 -> audioOff = ProtoAdapter.BOOL.decode(reader)
            2 -> videoOff = ProtoAdapter.BOOL.decode(reader)
            3 -> screenVideoOff = ProtoAdapter.BOOL.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        return HostControlAllPeersRequest(audioOff = audioOff, videoOff = videoOff, screenVideoOff = screenVideoOff, unknownFields = unknownFields)
      }

      // Only unknownFields are dropped. All three flags are kept.
      public override fun redact(`value`: HostControlAllPeersRequest): HostControlAllPeersRequest =
          HostControlAllPeersRequest(audioOff = value.audioOff, videoOff = value.videoOff, screenVideoOff = value.screenVideoOff, unknownFields = ByteString.EMPTY)
    }
  }
}
