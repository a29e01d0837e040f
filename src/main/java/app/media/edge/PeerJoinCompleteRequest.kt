/*
 * Represents a proto3 message with no declared fields, so its entire content is whatever unknown
 * bytes it was decoded with or given. The adapter copies those bytes out on encode and collects
 * every tag into them on decode. On redact it discards them, leaving an empty message.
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

class PeerJoinCompleteRequest(
  unknownFields: ByteString = ByteString.EMPTY
) : Message<PeerJoinCompleteRequest, Nothing>(ADAPTER, unknownFields) {
  public override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is PeerJoinCompleteRequest) return false
    return unknownFields == other.unknownFields
  }

  /**
   * The hash is recomputed from the unknown bytes on each call instead of using the base class
   * cache.
   */
  public override fun hashCode(): Int = unknownFields.hashCode()

  /**
   * The text is fixed and never shows the unknown bytes, so two unequal instances can print the
   * same.
   */
  public override fun toString(): String = "PeerJoinCompleteRequest{}"

  public override fun newBuilder(): Nothing = throw
      AssertionError("Builders are deprecated and only available in proto2 syntax!")

  public companion object {
    @JvmField
    public val ADAPTER: ProtoAdapter<PeerJoinCompleteRequest> = object : ProtoAdapter<PeerJoinCompleteRequest>(
      FieldEncoding.LENGTH_DELIMITED, 
      PeerJoinCompleteRequest::class, 
      "type.googleapis.com/media.edge.PeerJoinCompleteRequest", 
      PROTO_3, 
      null, 
      "media/client_edge.proto"
    ) {
      public override fun encodedSize(`value`: PeerJoinCompleteRequest): Int {
        var size = value.unknownFields.size
        return size
      }

      public override fun encode(writer: ProtoWriter, `value`: PeerJoinCompleteRequest) {
        writer.writeBytes(value.unknownFields)
      }

      public override fun encode(writer: ReverseProtoWriter, `value`: PeerJoinCompleteRequest) {
        writer.writeBytes(value.unknownFields)
      }

      public override fun decode(reader: ProtoReader): PeerJoinCompleteRequest {
        // Every tag is routed to readUnknownField, so no field is ever interpreted and all of them
        // end up in the returned bytes.
        val unknownFields = reader.forEachTag(reader::readUnknownField)
        return PeerJoinCompleteRequest(
          unknownFields = unknownFields
        )
      }

      public override fun redact(`value`: PeerJoinCompleteRequest): PeerJoinCompleteRequest =
          PeerJoinCompleteRequest(
        unknownFields = ByteString.EMPTY
      )
    }

    private const val serialVersionUID: Long = 0L
  }
}
