/*
 * Wraps an optional nested Participant message as field 1 of a proto3 Wire message and supplies
 * its adapter. Unlike a scalar field, absence is represented by null rather than by a default
 * value. A null participant is skipped on encode, stays null when tag 1 is missing on decode, and
 * contributes 0 to the hash. Sizing, writing, reading and redacting the nested value are all
 * delegated to Participant.ADAPTER, so this adapter only adds tag 1 and the unknown bytes around
 * it.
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

class PeerJoinBroadcastResponse(
  val participant: Participant?,
  unknownFields: ByteString
) : Message<PeerJoinBroadcastResponse, Nothing>(ADAPTER, unknownFields) {
  public override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is PeerJoinBroadcastResponse) return false
    if (unknownFields != other.unknownFields) return false
    // Compares the nested messages with their own equals, so null equals only null.
    return participant == other.participant
  }

  public override fun hashCode(): Int {
    var result = super.hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      result = result * 37 + (participant?.hashCode() ?: 0)
      super.hashCode = result
    }
    return result
  }

  public override fun toString(): String {
    val result = mutableListOf<String>()
    // A null participant is left out entirely, which gives PeerJoinBroadcastResponse{} rather than
    // a participant=null entry.
    if (participant != null) result += """participant=$participant"""
    return result.joinToString(prefix = "PeerJoinBroadcastResponse{", separator = ", ", postfix =
        "}")
  }

  public override fun newBuilder(): Nothing = throw
      AssertionError("Builders are deprecated and only available in proto2 syntax!")

  public companion object {
    @JvmField
    public val ADAPTER: ProtoAdapter<PeerJoinBroadcastResponse> = object :
        ProtoAdapter<PeerJoinBroadcastResponse>(
      FieldEncoding.LENGTH_DELIMITED, 
      PeerJoinBroadcastResponse::class, 
      "type.googleapis.com/media.edge.PeerJoinBroadcastResponse", 
      PROTO_3, 
      null, 
      "media/client_edge.proto"
    ) {
      public override fun encodedSize(`value`: PeerJoinBroadcastResponse): Int {
        var size = value.unknownFields.size
        if (value.participant != null)
            // Sizing is delegated to the nested adapter with tag 1. It must agree with what encode
            // below writes, since a size mismatch would corrupt the enclosing length prefix.
            size += Participant.ADAPTER.encodedSizeWithTag(1, value.participant)
        return size
      }

      public override fun encode(writer: ProtoWriter, `value`: PeerJoinBroadcastResponse) {
        if (value.participant != null)
            Participant.ADAPTER.encodeWithTag(writer, 1, value.participant)
        writer.writeBytes(value.unknownFields)
      }

      public override fun encode(writer: ReverseProtoWriter, `value`: PeerJoinBroadcastResponse) {
        writer.writeBytes(value.unknownFields)
        if (value.participant != null)
            Participant.ADAPTER.encodeWithTag(writer, 1, value.participant)
      }

      public override fun decode(reader: ProtoReader): PeerJoinBroadcastResponse {
        var participant: Participant? = null
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            // A repeated tag 1 replaces the earlier participant instead of merging into it.
            1 -> participant = Participant.ADAPTER.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        return PeerJoinBroadcastResponse(
          participant = participant,
          unknownFields = unknownFields
        )
      }

      public override fun redact(`value`: PeerJoinBroadcastResponse): PeerJoinBroadcastResponse =
          PeerJoinBroadcastResponse(
        participant = value.participant?.let(Participant.ADAPTER::redact),
        unknownFields = ByteString.EMPTY
      )
    }

    private const val serialVersionUID: Long = 0L
  }
}
