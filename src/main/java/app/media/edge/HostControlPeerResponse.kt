/*
 * Converts the media node's reply to a single-peer host-control request to and from protobuf
 * bytes; its only field is the status string at tag 1. The companion ADAPTER writes the status
 * only when it is not empty. It keeps unrecognised tags in unknownFields, so a reply passes
 * through decode and then encode with those bytes unchanged.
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

/** The media node's reply to HostControlPeerRequest; status is "success" when done. Fields at their proto3 default are not written. */
class HostControlPeerResponse(
  val status: String = "",
  unknownFields: ByteString = ByteString.EMPTY
) : Message<HostControlPeerResponse, Nothing>(ADAPTER, unknownFields) {
  /**
   * This always throws AssertionError, so replies are created with the constructor.
   */
  public override fun newBuilder(): Nothing = throw
      AssertionError("Builders are deprecated and only available in proto2 syntax!")

  public companion object {
    @JvmField
    public val ADAPTER: ProtoAdapter<HostControlPeerResponse> = object : ProtoAdapter<HostControlPeerResponse>(
      FieldEncoding.LENGTH_DELIMITED,
      HostControlPeerResponse::class,
      "type.googleapis.com/media.edge.HostControlPeerResponse",
      PROTO_3,
      null,
      "media/client_edge.proto"
    ) {
      // The result is the unknown-field bytes, plus key, length and text for a non-empty status.
      // With an empty status and no unknown fields, it is 0.
      public override fun encodedSize(`value`: HostControlPeerResponse): Int {
        var size = value.unknownFields.size
        if (value.status != "") size += ProtoAdapter.STRING.encodedSizeWithTag(1, value.status)
        return size
      }

      public override fun encode(writer: ProtoWriter, `value`: HostControlPeerResponse) {
        if (value.status != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.status)
        writer.writeBytes(value.unknownFields)
      }

      // The reverse writer builds its buffer backwards. Writing the unknown fields first leaves
      // them after the status in the output.
      public override fun encode(writer: ReverseProtoWriter, `value`: HostControlPeerResponse) {
        writer.writeBytes(value.unknownFields)
        if (value.status != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.status)
      }

      // A missing status decodes as an empty string, the same value as the constructor's default.
      public override fun decode(reader: ProtoReader): HostControlPeerResponse {
        var status: String = ""
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            1 -> status = ProtoAdapter.STRING.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        return HostControlPeerResponse(status = status, unknownFields = unknownFields)
      }

      // The status is kept, but unknownFields are cleared.
      public override fun redact(`value`: HostControlPeerResponse): HostControlPeerResponse =
          HostControlPeerResponse(status = value.status, unknownFields = ByteString.EMPTY)
    }
  }
}
