/*
 * Models a request that names one participant by a proto3 string id, with the Wire adapter that
 * sizes, writes, reads and redacts it. An empty id is the default and is never written. A decoded
 * message with no tag 1 therefore comes back with participant_id equal to the empty string, and it
 * cannot be told apart from one that was given an explicit empty id. Bytes under any other tag
 * survive a decode-encode round trip through unknownFields, and they count toward equality and the
 * hash.
 */
package app.media.edge

import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.ReverseProtoWriter
import com.squareup.wire.Syntax.PROTO_3
import com.squareup.wire.`internal`.sanitize
import okio.ByteString

class KickPeerRequest(
  val participant_id: String = "",
  unknownFields: ByteString = ByteString.EMPTY
) : Message<KickPeerRequest, Nothing>(ADAPTER, unknownFields) {
  public override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is KickPeerRequest) return false
    if (unknownFields != other.unknownFields) return false
    return participant_id == other.participant_id
  }

  public override fun hashCode(): Int {
    var result = super.hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      result = result * 37 + participant_id.hashCode()
      super.hashCode = result
    }
    return result
  }

  public override fun toString(): String {
    val result = mutableListOf<String>()
    // The id is passed through Wire's sanitize helper instead of being inserted raw into the text.
    result += """participant_id=${sanitize(participant_id)}"""
    return result.joinToString(prefix = "KickPeerRequest{", separator = ", ", postfix = "}")
  }

  public override fun newBuilder(): Nothing = throw
      AssertionError("Builders are deprecated and only available in proto2 syntax!")

  public companion object {
    @JvmField
    public val ADAPTER: ProtoAdapter<KickPeerRequest> = object : ProtoAdapter<KickPeerRequest>(
      FieldEncoding.LENGTH_DELIMITED, 
      KickPeerRequest::class, 
      "type.googleapis.com/media.edge.KickPeerRequest", 
      PROTO_3, 
      null, 
      "media/client_edge.proto"
    ) {
      public override fun encodedSize(`value`: KickPeerRequest): Int {
        var size = value.unknownFields.size
        // Example: the id "abc" costs 5 bytes (one key byte, one length byte and three UTF-8
        // bytes), while an empty id costs nothing.
        if (value.participant_id != "")
            size += ProtoAdapter.STRING.encodedSizeWithTag(1, value.participant_id)
        return size
      }

      public override fun encode(writer: ProtoWriter, `value`: KickPeerRequest) {
        if (value.participant_id != "")
            ProtoAdapter.STRING.encodeWithTag(writer, 1, value.participant_id)
        writer.writeBytes(value.unknownFields)
      }

      public override fun encode(writer: ReverseProtoWriter, `value`: KickPeerRequest) {
        writer.writeBytes(value.unknownFields)
        if (value.participant_id != "")
            ProtoAdapter.STRING.encodeWithTag(writer, 1, value.participant_id)
      }

      public override fun decode(reader: ProtoReader): KickPeerRequest {
        var participant_id: String = ""
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            // If tag 1 appears more than once, each read overwrites the previous one, so the final
            // occurrence wins.
            1 -> participant_id = ProtoAdapter.STRING.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        return KickPeerRequest(
          participant_id = participant_id,
          unknownFields = unknownFields
        )
      }

      // Redaction keeps the id and drops only the retained unknown bytes.
      public override fun redact(`value`: KickPeerRequest): KickPeerRequest = KickPeerRequest(
        participant_id = value.participant_id,
        unknownFields = ByteString.EMPTY
      )
    }

    private const val serialVersionUID: Long = 0L
  }
}
