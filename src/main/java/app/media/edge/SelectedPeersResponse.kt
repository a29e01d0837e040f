/*
 * Holds two lists of peer id strings, one for audio peers and one for compulsory peers, and
 * converts them to and from protobuf bytes. Each string is written as its own entry, tag 1 for
 * audio and tag 2 for compulsory. Decoding appends each entry to the matching list in the order it
 * arrives. The constructor has no defaults, so callers pass both lists, using an empty list when
 * there is nothing to send.
 */
package app.media.edge

import com.squareup.wire.Message
import com.squareup.wire.internal.immutableCopyOf
import com.squareup.wire.internal.sanitize
import okio.ByteString

class SelectedPeersResponse(
  audio_peers: List<String>,
  compulsory_peers: List<String>,
  unknownFields: ByteString
) : Message<SelectedPeersResponse, Nothing>(ADAPTER, unknownFields) {
  /**
   * Both lists are never null, and an empty list is the absent value on the wire.
   */
  val audioPeers: List<String> = immutableCopyOf("audio_peers", audio_peers)

  val compulsoryPeers: List<String> = immutableCopyOf("compulsory_peers", compulsory_peers)

  /**
   * The comparison is order-sensitive, so ["a", "b"] and ["b", "a"] make two unequal responses.
   */
  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is SelectedPeersResponse) return false
    if (unknownFields != other.unknownFields) return false
    if (audioPeers != other.audioPeers) return false
    if (compulsoryPeers != other.compulsoryPeers) return false
    return true
  }

  /**
   * The hash is cached in the inherited field, with 0 meaning not yet computed. Two empty lists
   * give the same list hash on each step.
   */
  override fun hashCode(): Int {
    var result = super.hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      result = result * 37 + audioPeers.hashCode()
      result = result * 37 + compulsoryPeers.hashCode()
      super.hashCode = result
    }
    return result
  }

  /**
   * Empty lists are left out. With both empty the output is SelectedPeersResponse{}.
   */
  override fun toString(): String {
    val result = mutableListOf<String>()
    if (audioPeers.isNotEmpty()) result += """audio_peers=${sanitize(audioPeers)}"""
    if (compulsoryPeers.isNotEmpty()) result +=
        """compulsory_peers=${sanitize(compulsoryPeers)}"""
    return result.joinToString(prefix = "SelectedPeersResponse{", separator = ", ", postfix = "}")
  }

  override fun newBuilder(): Nothing =

      throw AssertionError("Builders are deprecated and only available in proto2 syntax!")


  companion object {
    private const val serialVersionUID: Long = 0L

    @JvmField
    val ADAPTER: com.squareup.wire.ProtoAdapter<SelectedPeersResponse> = object : com.squareup.wire.ProtoAdapter<SelectedPeersResponse>(
      com.squareup.wire.FieldEncoding.LENGTH_DELIMITED, 
      SelectedPeersResponse::class, 
      "type.googleapis.com/media.edge.SelectedPeersResponse", 
      com.squareup.wire.Syntax.PROTO_3, 
      null, 
      "media/client_edge.proto"
    ) {
      // Both lists are copied as they are. Only the unknown bytes are dropped.
      override fun redact(value: SelectedPeersResponse): SelectedPeersResponse = SelectedPeersResponse(
          audio_peers = value.audioPeers,
          compulsory_peers = value.compulsoryPeers,
          unknownFields = ByteString.EMPTY
      )

      // Tags 1 and 2 may arrive interleaved on the wire, and each string joins its own list
      // without disturbing the order of the other.
      override fun decode(reader: com.squareup.wire.ProtoReader): SelectedPeersResponse {
        var audioPeers = mutableListOf<String>()
        var compulsoryPeers = mutableListOf<String>()
        val unknownFields = reader.beginMessage()
        while (true) {
          when (val tag = reader.nextTag()) {
            -1 -> break
            1 -> audioPeers.add(com.squareup.wire.ProtoAdapter.STRING.decode(reader))
            2 -> compulsoryPeers.add(com.squareup.wire.ProtoAdapter.STRING.decode(reader))
            else -> reader.readUnknownField(tag)
          }
        }
        return SelectedPeersResponse(
          audio_peers = audioPeers,
          compulsory_peers = compulsoryPeers,
          unknownFields = reader.endMessageAndGetUnknownFields(unknownFields)
        )
      }

      // All audio entries are written before any compulsory entry, so interleaved input comes back
      // out grouped by tag.
      override fun encode(writer: com.squareup.wire.ProtoWriter, value: SelectedPeersResponse) {
        com.squareup.wire.ProtoAdapter.STRING.asRepeated().encodeWithTag(writer, 1, value.audioPeers)
        com.squareup.wire.ProtoAdapter.STRING.asRepeated().encodeWithTag(writer, 2, value.compulsoryPeers)
        writer.writeBytes(value.unknownFields)
      }

      // The reverse writer takes the fields in descending tag order.
      override fun encode(writer: com.squareup.wire.ReverseProtoWriter, value: SelectedPeersResponse) {
        // Compulsory entries are written before audio entries here, which puts the audio entries
        // first in the finished bytes.
        writer.writeBytes(value.unknownFields)
        com.squareup.wire.ProtoAdapter.STRING.asRepeated().encodeWithTag(writer, 2, value.compulsoryPeers)
        com.squareup.wire.ProtoAdapter.STRING.asRepeated().encodeWithTag(writer, 1, value.audioPeers)
      }

      // For example, audio ["ab"] with an empty compulsory list gives 1 key byte, 1 length byte
      // and 2 characters, a total of 4.
      override fun encodedSize(value: SelectedPeersResponse): Int {
        var size = value.unknownFields.size
        size += com.squareup.wire.ProtoAdapter.STRING.asRepeated().encodedSizeWithTag(1, value.audioPeers)
        size += com.squareup.wire.ProtoAdapter.STRING.asRepeated().encodedSizeWithTag(2, value.compulsoryPeers)
        return size
      }
    }
  }
}
