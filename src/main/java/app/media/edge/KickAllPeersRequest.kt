/*
 * Models an immutable proto3 Wire message holding one boolean flag, propagate_kick_across_rooms,
 * along with the adapter that turns it into bytes and back. Encoding writes field 1 only when the
 * flag is true, then the preserved unknown bytes. Decoding starts from false, overwrites the flag
 * when tag 1 appears, and keeps all other tags as unknown bytes. Equality, hashing and redaction
 * all read the flag and the unknown bytes. The companion's ADAPTER is the codec the Message base
 * class is bound to.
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

class KickAllPeersRequest(
  val propagate_kick_across_rooms: Boolean = false,
  unknownFields: ByteString = ByteString.EMPTY
) : Message<KickAllPeersRequest, Nothing>(ADAPTER, unknownFields) {
  public override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is KickAllPeersRequest) return false
    if (unknownFields != other.unknownFields) return false
    return propagate_kick_across_rooms == other.propagate_kick_across_rooms
  }

  public override fun hashCode(): Int {
    // The hash is cached in the base class field, where zero means not yet computed, so a result
    // that happens to be zero is recomputed on every call.
    var result = super.hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      result = result * 37 + propagate_kick_across_rooms.hashCode()
      super.hashCode = result
    }
    return result
  }

  public override fun toString(): String {
    val result = mutableListOf<String>()
    result += """propagate_kick_across_rooms=$propagate_kick_across_rooms"""
    return result.joinToString(prefix = "KickAllPeersRequest{", separator = ", ", postfix = "}")
  }

  public override fun newBuilder(): Nothing = throw
      AssertionError("Builders are deprecated and only available in proto2 syntax!")

  public companion object {
    @JvmField
    public val ADAPTER: ProtoAdapter<KickAllPeersRequest> = object :
        ProtoAdapter<KickAllPeersRequest>(
      FieldEncoding.LENGTH_DELIMITED, 
      KickAllPeersRequest::class, 
      "type.googleapis.com/media.edge.KickAllPeersRequest", 
      PROTO_3, 
      null, 
      "media/client_edge.proto"
    ) {
      public override fun encodedSize(`value`: KickAllPeersRequest): Int {
        var size = value.unknownFields.size
        // Proto3 omits a false boolean, so the default adds nothing to the size. True adds 2 bytes
        // on top of the unknown-field length: one key byte for field 1 and one varint byte for the
        // value.
        if (value.propagate_kick_across_rooms != false)
            size += ProtoAdapter.BOOL.encodedSizeWithTag(1, value.propagate_kick_across_rooms)
        return size
      }

      public override fun encode(writer: ProtoWriter, `value`: KickAllPeersRequest) {
        if (value.propagate_kick_across_rooms != false)
            ProtoAdapter.BOOL.encodeWithTag(writer, 1, value.propagate_kick_across_rooms)
        writer.writeBytes(value.unknownFields)
      }

      // The reverse writer fills its buffer from the end, so the unknown bytes are written first
      // here in order to land after field 1 in the output, matching the forward encoder's order.
      public override fun encode(writer: ReverseProtoWriter, `value`: KickAllPeersRequest) {
        writer.writeBytes(value.unknownFields)
        if (value.propagate_kick_across_rooms != false)
            ProtoAdapter.BOOL.encodeWithTag(writer, 1, value.propagate_kick_across_rooms)
      }

      public override fun decode(reader: ProtoReader): KickAllPeersRequest {
        var propagate_kick_across_rooms: Boolean = false
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            1 -> propagate_kick_across_rooms = ProtoAdapter.BOOL.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        return KickAllPeersRequest(
          propagate_kick_across_rooms = propagate_kick_across_rooms,
          unknownFields = unknownFields
        )
      }

      public override fun redact(`value`: KickAllPeersRequest): KickAllPeersRequest =
          KickAllPeersRequest(
        propagate_kick_across_rooms = value.propagate_kick_across_rooms,
        unknownFields = ByteString.EMPTY
      )
    }

    private const val serialVersionUID: Long = 0L
  }
}
