/*
 * Encodes and decodes the pin request's single field, the peer id as tag 1, through ADAPTER. The
 * field is skipped when empty, so a cleared pin with no unknown fields encodes to zero bytes.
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

/** Pins one peer for everyone in the room; an empty peerId clears the pin. Fields at their proto3 default are not written. */
class PinPeerRequest(
  val peerId: String = "",
  unknownFields: ByteString = ByteString.EMPTY
) : Message<PinPeerRequest, Nothing>(ADAPTER, unknownFields) {
  public override fun newBuilder(): Nothing = throw
      AssertionError("Builders are deprecated and only available in proto2 syntax!")

  public companion object {
    @JvmField
    public val ADAPTER: ProtoAdapter<PinPeerRequest> = object : ProtoAdapter<PinPeerRequest>(
      FieldEncoding.LENGTH_DELIMITED,
      PinPeerRequest::class,
      "type.googleapis.com/media.edge.PinPeerRequest",
      PROTO_3,
      null,
      "media/client_edge.proto"
    ) {
      // Counts only what encode writes: for peerId "" the size is just unknownFields.size.
      public override fun encodedSize(`value`: PinPeerRequest): Int {
        var size = value.unknownFields.size
        if (value.peerId != "") size += ProtoAdapter.STRING.encodedSizeWithTag(1, value.peerId)
        return size
      }

      public override fun encode(writer: ProtoWriter, `value`: PinPeerRequest) {
        if (value.peerId != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.peerId)
        writer.writeBytes(value.unknownFields)
      }

      // A reverse writer lays bytes down back to front, so writing unknownFields first still puts
      // them after tag 1, which matches the forward encode.
      public override fun encode(writer: ReverseProtoWriter, `value`: PinPeerRequest) {
        writer.writeBytes(value.unknownFields)
        if (value.peerId != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.peerId)
      }

      public override fun decode(reader: ProtoReader): PinPeerRequest {
        // Starts at the default, so a message without tag 1 decodes as an empty peerId, the
        // cleared pin.
        var peerId: String = ""
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            1 -> peerId = ProtoAdapter.STRING.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        return PinPeerRequest(peerId = peerId, unknownFields = unknownFields)
      }

      // Redaction keeps the peer id and drops only unknownFields.
      public override fun redact(`value`: PinPeerRequest): PinPeerRequest =
          PinPeerRequest(peerId = value.peerId, unknownFields = ByteString.EMPTY)
    }
  }
}
