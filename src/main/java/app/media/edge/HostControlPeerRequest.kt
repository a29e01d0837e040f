/*
 * Converts a host's request to switch off one peer's audio, video or screen video to and from
 * protobuf bytes, with the peer id at tag 1 and the three flags at tags 2 to 4. The companion
 * ADAPTER sizes, writes and decodes the request. A field at its default (an empty id or a false
 * flag) is left out of the bytes, and decode turns a missing field back into that default. Tags it
 * does not recognise are carried through in unknownFields.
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

/** Asks the media node to turn off one peer's audio, video or screen video. Fields at their proto3 default are not written. */
class HostControlPeerRequest(
  val peerId: String = "",
  val audioOff: Boolean = false,
  val videoOff: Boolean = false,
  val screenVideoOff: Boolean = false,
  unknownFields: ByteString = ByteString.EMPTY
) : Message<HostControlPeerRequest, Nothing>(ADAPTER, unknownFields) {
  /**
   * This always throws, so a request can only be made with the constructor.
   */
  public override fun newBuilder(): Nothing = throw
      AssertionError("Builders are deprecated and only available in proto2 syntax!")

  public companion object {
    @JvmField
    public val ADAPTER: ProtoAdapter<HostControlPeerRequest> = object : ProtoAdapter<HostControlPeerRequest>(
      FieldEncoding.LENGTH_DELIMITED,
      HostControlPeerRequest::class,
      "type.googleapis.com/media.edge.HostControlPeerRequest",
      PROTO_3,
      null,
      "media/client_edge.proto"
    ) {
      // This has to skip exactly the fields that encode skips. For example, a peerId of "p1" with
      // only videoOff set gives 1 + 1 + 2 = 4 bytes for the id and 2 for the flag, 6 in all.
      public override fun encodedSize(`value`: HostControlPeerRequest): Int {
        var size = value.unknownFields.size
        if (value.peerId != "") size += ProtoAdapter.STRING.encodedSizeWithTag(1, value.peerId)
        if (value.audioOff != false) size += ProtoAdapter.BOOL.encodedSizeWithTag(2, value.audioOff)
        if (value.videoOff != false) size += ProtoAdapter.BOOL.encodedSizeWithTag(3, value.videoOff)
        if (value.screenVideoOff != false) size += ProtoAdapter.BOOL.encodedSizeWithTag(4, value.screenVideoOff)
        return size
      }

      public override fun encode(writer: ProtoWriter, `value`: HostControlPeerRequest) {
        if (value.peerId != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.peerId)
        if (value.audioOff != false) ProtoAdapter.BOOL.encodeWithTag(writer, 2, value.audioOff)
        if (value.videoOff != false) ProtoAdapter.BOOL.encodeWithTag(writer, 3, value.videoOff)
        if (value.screenVideoOff != false) ProtoAdapter.BOOL.encodeWithTag(writer, 4, value.screenVideoOff)
        writer.writeBytes(value.unknownFields)
      }

      // Fields go in reverse tag order here because the reverse writer prepends, so the finished
      // bytes match those of the forward encode.
      public override fun encode(writer: ReverseProtoWriter, `value`: HostControlPeerRequest) {
        writer.writeBytes(value.unknownFields)
        if (value.screenVideoOff != false) ProtoAdapter.BOOL.encodeWithTag(writer, 4, value.screenVideoOff)
        if (value.videoOff != false) ProtoAdapter.BOOL.encodeWithTag(writer, 3, value.videoOff)
        if (value.audioOff != false) ProtoAdapter.BOOL.encodeWithTag(writer, 2, value.audioOff)
        if (value.peerId != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.peerId)
      }

      public override fun decode(reader: ProtoReader): HostControlPeerRequest {
        var peerId: String = ""
        var audioOff: Boolean = false
        var videoOff: Boolean = false
        var screenVideoOff: Boolean = false
        // After decoding, an empty peerId means tag 1 was either absent or held an empty string,
        // and the two cases cannot be told apart. Any other unknown tag is collected raw for
        // re-encoding.
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            1 -> peerId = ProtoAdapter.STRING.decode(reader)
            2 -> audioOff = ProtoAdapter.BOOL.decode(reader)
            3 -> videoOff = ProtoAdapter.BOOL.decode(reader)
            4 -> screenVideoOff = ProtoAdapter.BOOL.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        return HostControlPeerRequest(peerId = peerId, audioOff = audioOff, videoOff = videoOff, screenVideoOff = screenVideoOff, unknownFields = unknownFields)
      }

      // Only unknownFields are dropped. The peerId is kept unchanged.
      public override fun redact(`value`: HostControlPeerRequest): HostControlPeerRequest =
          HostControlPeerRequest(peerId = value.peerId, audioOff = value.audioOff, videoOff = value.videoOff, screenVideoOff = value.screenVideoOff, unknownFields = ByteString.EMPTY)
    }
  }
}
