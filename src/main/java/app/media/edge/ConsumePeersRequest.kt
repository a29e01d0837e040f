/*
 * Batches several ConsumePeerRequest messages with one optional consuming transport id, and
 * converts the batch to and from protobuf bytes. Each nested request goes under tag 1 as its own
 * length-delimited entry, written by ConsumePeerRequest.ADAPTER. Decoding appends each entry as it
 * arrives, so the order of the list survives a round trip. The transport id sits under tag 2 and
 * is left out when it is null.
 */
package app.media.edge

import com.squareup.wire.Message
import com.squareup.wire.internal.immutableCopyOf
import com.squareup.wire.internal.sanitize
import okio.ByteString

class ConsumePeersRequest(
  requests: List<ConsumePeerRequest> = emptyList(),
  consumingTransportId: String? = null,
  unknownFields: ByteString = ByteString.EMPTY
) : Message<ConsumePeersRequest, Nothing>(ADAPTER, unknownFields) {
  /**
   * Decoding builds a mutable list, and this field holds whatever immutableCopyOf returns for it.
   * The label matches the proto field name.
   */
  val requests: List<ConsumePeerRequest> = immutableCopyOf("requests", requests)

  val consumingTransportId: String? = consumingTransportId

  /**
   * The lists are compared in order, so the same requests in a different order are not equal.
   */
  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is ConsumePeersRequest) return false
    if (unknownFields != other.unknownFields) return false
    if (requests != other.requests) return false
    if (consumingTransportId != other.consumingTransportId) return false
    return true
  }

  override fun hashCode(): Int {
    var result = super.hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      result = result * 37 + requests.hashCode()
      result = result * 37 + (consumingTransportId?.hashCode() ?: 0)
      super.hashCode = result
    }
    return result
  }

  /**
   * An empty list and a null transport id are both left out. A default batch therefore prints
   * ConsumePeersRequest{}.
   */
  override fun toString(): String {
    val result = mutableListOf<String>()
    if (requests.isNotEmpty()) result += """requests=$requests"""
    if (consumingTransportId != null) result +=
        """consuming_transport_id=${sanitize(consumingTransportId)}"""
    return result.joinToString(prefix = "ConsumePeersRequest{", separator = ", ", postfix = "}")
  }

  override fun newBuilder(): Nothing =

      throw AssertionError("Builders are deprecated and only available in proto2 syntax!")


  companion object {
    private const val serialVersionUID: Long = 0L

    @JvmField
    val ADAPTER: com.squareup.wire.ProtoAdapter<ConsumePeersRequest> = object : com.squareup.wire.ProtoAdapter<ConsumePeersRequest>(
      com.squareup.wire.FieldEncoding.LENGTH_DELIMITED, 
      ConsumePeersRequest::class, 
      "type.googleapis.com/media.edge.ConsumePeersRequest", 
      com.squareup.wire.Syntax.PROTO_3, 
      null, 
      "media/client_edge.proto"
    ) {
      // The nested requests are passed along as they are, so each one keeps its own unknown bytes.
      // Only this message's unknown bytes are dropped.
      override fun redact(value: ConsumePeersRequest): ConsumePeersRequest = ConsumePeersRequest(
          requests = value.requests,
          consumingTransportId = value.consumingTransportId,
          unknownFields = ByteString.EMPTY
      )

      // Each tag 1 entry is decoded as a complete ConsumePeerRequest and appended, so repeated
      // tags build up the list instead of overwriting it.
      override fun decode(reader: com.squareup.wire.ProtoReader): ConsumePeersRequest {
        var requests = mutableListOf<ConsumePeerRequest>()
        var consumingTransportId: String? = null
        val unknownFields = reader.beginMessage()
        while (true) {
          when (val tag = reader.nextTag()) {
            -1 -> break
            1 -> requests.add(ConsumePeerRequest.ADAPTER.decode(reader))
            2 -> consumingTransportId = com.squareup.wire.ProtoAdapter.STRING.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        return ConsumePeersRequest(
          requests = requests,
          consumingTransportId = consumingTransportId,
          unknownFields = reader.endMessageAndGetUnknownFields(unknownFields)
        )
      }

      // asRepeated writes one tag 1 entry per request, in list order. An empty list writes
      // nothing.
      override fun encode(writer: com.squareup.wire.ProtoWriter, value: ConsumePeersRequest) {
        ConsumePeerRequest.ADAPTER.asRepeated().encodeWithTag(writer, 1, value.requests)
        com.squareup.wire.ProtoAdapter.STRING.encodeWithTag(writer, 2, value.consumingTransportId)
        writer.writeBytes(value.unknownFields)
      }

      // The reverse writer takes the fields in descending tag order.
      override fun encode(writer: com.squareup.wire.ReverseProtoWriter, value: ConsumePeersRequest) {
        // The tags go in reverse here, so every request still lands ahead of the transport id in
        // the final bytes.
        writer.writeBytes(value.unknownFields)
        com.squareup.wire.ProtoAdapter.STRING.encodeWithTag(writer, 2, value.consumingTransportId)
        ConsumePeerRequest.ADAPTER.asRepeated().encodeWithTag(writer, 1, value.requests)
      }

      // For example, two requests that each carry peer id "abc" are 5 bytes each inside. Each then
      // needs 1 key byte and 1 length byte, which gives 7 per entry and 14 in all.
      override fun encodedSize(value: ConsumePeersRequest): Int {
        var size = value.unknownFields.size
        size += ConsumePeerRequest.ADAPTER.asRepeated().encodedSizeWithTag(1, value.requests)
        size += com.squareup.wire.ProtoAdapter.STRING.encodedSizeWithTag(2, value.consumingTransportId)
        return size
      }
    }
  }
}
