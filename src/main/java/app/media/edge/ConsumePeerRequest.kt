/*
 * Holds one request to consume a peer as an immutable proto3 message, and converts it to and from
 * protobuf bytes through the ADAPTER in its companion object. Decoding reads tags 1 to 6 into
 * locals, keeps any other tag as unknown bytes, and hands everything to the constructor. Encoding
 * writes the same tags back, either forward or through a reverse writer. The peer id is a plain
 * string where empty means absent, while the other five fields use null for absent. equals and
 * hashCode cover the unknown bytes and all six fields.
 */
package app.media.edge

import com.squareup.wire.Message
import com.squareup.wire.internal.sanitize
import media.RtpCodec
import media.Simulcast
import okio.ByteString

/**
 * Every parameter has a default, so ConsumePeerRequest() is valid: it has an empty peer id, five
 * nulls and no unknown bytes, and it encodes to zero bytes.
 */
class ConsumePeerRequest(
  producing_peer_id: String = "",
  paused: Boolean? = null,
  producerId: String? = null,
  preferredCodec: RtpCodec? = null,
  producingTransportId: String? = null,
  simulcast: Simulcast? = null,
  unknownFields: ByteString = ByteString.EMPTY
) : Message<ConsumePeerRequest, Nothing>(ADAPTER, unknownFields) {
  /**
   * This is never null. The empty string is the absent value, and encode and encodedSize both skip
   * it only in that case.
   */
  val producingPeerId: String = producing_peer_id

  /**
   * Null means not sent. False is still written, unlike the empty peer id: paused = false costs
   * two bytes on the wire, a key byte and a value byte.
   */
  val paused: Boolean? = paused

  val producerId: String? = producerId

  val preferredCodec: RtpCodec? = preferredCodec

  val producingTransportId: String? = producingTransportId

  val simulcast: Simulcast? = simulcast

  /**
   * The unknown bytes take part in the comparison, so two requests with equal fields but different
   * unknown bytes are not equal.
   */
  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is ConsumePeerRequest) return false
    if (unknownFields != other.unknownFields) return false
    if (producingPeerId != other.producingPeerId) return false
    if (paused != other.paused) return false
    if (producerId != other.producerId) return false
    if (preferredCodec != other.preferredCodec) return false
    if (producingTransportId != other.producingTransportId) return false
    if (simulcast != other.simulcast) return false
    return true
  }

  /**
   * The result is cached in the inherited hashCode field, and 0 means not yet computed. With an
   * empty peer id and every optional field null, each step multiplies by 37 and adds 0, so the
   * result is the unknown-bytes hash times 37^6. Int overflow simply wraps around.
   */
  override fun hashCode(): Int {
    var result = super.hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      result = result * 37 + producingPeerId.hashCode()
      result = result * 37 + (paused?.hashCode() ?: 0)
      result = result * 37 + (producerId?.hashCode() ?: 0)
      result = result * 37 + (preferredCodec?.hashCode() ?: 0)
      result = result * 37 + (producingTransportId?.hashCode() ?: 0)
      result = result * 37 + (simulcast?.hashCode() ?: 0)
      super.hashCode = result
    }
    return result
  }

  /**
   * The peer id is always listed, even when empty, and the null fields are left out. For example,
   * peer id "p1" with paused = false prints ConsumePeerRequest{producing_peer_id=p1,
   * paused=false}.
   */
  override fun toString(): String {
    val result = mutableListOf<String>()
    result += """producing_peer_id=${sanitize(producingPeerId)}"""
    if (paused != null) result += """paused=$paused"""
    if (producerId != null) result += """producer_id=${sanitize(producerId)}"""
    if (preferredCodec != null) result += """preferred_codec=$preferredCodec"""
    if (producingTransportId != null) result +=
        """producing_transport_id=${sanitize(producingTransportId)}"""
    if (simulcast != null) result += """simulcast=$simulcast"""
    return result.joinToString(prefix = "ConsumePeerRequest{", separator = ", ", postfix = "}")
  }

  /**
   * This always throws. To get a changed value, call the constructor with the fields you want.
   */
  override fun newBuilder(): Nothing =

      throw AssertionError("Builders are deprecated and only available in proto2 syntax!")


  companion object {
    private const val serialVersionUID: Long = 0L

    // LENGTH_DELIMITED means that, when this message is nested in another, it is written as a
    // length-prefixed byte block. The null argument gives the message no identity value.
    @JvmField
    val ADAPTER: com.squareup.wire.ProtoAdapter<ConsumePeerRequest> = object : com.squareup.wire.ProtoAdapter<ConsumePeerRequest>(
      com.squareup.wire.FieldEncoding.LENGTH_DELIMITED, 
      ConsumePeerRequest::class, 
      "type.googleapis.com/media.edge.ConsumePeerRequest", 
      com.squareup.wire.Syntax.PROTO_3, 
      null, 
      "media/client_edge.proto"
    ) {
      // No field is treated as sensitive, so every field is copied as it is. Only the unknown
      // bytes are dropped.
      override fun redact(value: ConsumePeerRequest): ConsumePeerRequest = ConsumePeerRequest(
          producing_peer_id = value.producingPeerId,
          paused = value.paused,
          producerId = value.producerId,
          preferredCodec = value.preferredCodec,
          producingTransportId = value.producingTransportId,
          simulcast = value.simulcast,
          unknownFields = ByteString.EMPTY
      )

      // The locals start at the same defaults as the constructor. A tag that appears twice
      // overwrites the earlier value, so the last one wins. nextTag returns -1 at the end of the
      // message.
      override fun decode(reader: com.squareup.wire.ProtoReader): ConsumePeerRequest {
        var producingPeerId = ""
        var paused: Boolean? = null
        var producerId: String? = null
        var preferredCodec: RtpCodec? = null
        var producingTransportId: String? = null
        var simulcast: Simulcast? = null
        // The token from beginMessage must be passed to endMessageAndGetUnknownFields after the
        // loop. That call closes the message and returns the bytes collected by readUnknownField.
        val unknownFields = reader.beginMessage()
        while (true) {
          when (val tag = reader.nextTag()) {
            -1 -> break
            1 -> producingPeerId = com.squareup.wire.ProtoAdapter.STRING.decode(reader)
            2 -> paused = com.squareup.wire.ProtoAdapter.BOOL.decode(reader)
            3 -> producerId = com.squareup.wire.ProtoAdapter.STRING.decode(reader)
            4 -> preferredCodec = RtpCodec.ADAPTER.decode(reader)
            5 -> producingTransportId = com.squareup.wire.ProtoAdapter.STRING.decode(reader)
            6 -> simulcast = Simulcast.ADAPTER.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        return ConsumePeerRequest(
          producing_peer_id = producingPeerId,
          paused = paused,
          producerId = producerId,
          preferredCodec = preferredCodec,
          producingTransportId = producingTransportId,
          simulcast = simulcast,
          unknownFields = reader.endMessageAndGetUnknownFields(unknownFields)
        )
      }

      // The fields are written in ascending tag order, followed by the unknown bytes.
      // encodeWithTag writes nothing for a null value, so the absent fields add no bytes.
      override fun encode(writer: com.squareup.wire.ProtoWriter, value: ConsumePeerRequest) {
        // An empty peer id is the proto3 default and is not written.
        if (value.producingPeerId != "") com.squareup.wire.ProtoAdapter.STRING.encodeWithTag(writer, 1,
            value.producingPeerId)
        com.squareup.wire.ProtoAdapter.BOOL.encodeWithTag(writer, 2, value.paused)
        com.squareup.wire.ProtoAdapter.STRING.encodeWithTag(writer, 3, value.producerId)
        RtpCodec.ADAPTER.encodeWithTag(writer, 4, value.preferredCodec)
        com.squareup.wire.ProtoAdapter.STRING.encodeWithTag(writer, 5, value.producingTransportId)
        Simulcast.ADAPTER.encodeWithTag(writer, 6, value.simulcast)
        writer.writeBytes(value.unknownFields)
      }

      // The reverse writer takes the fields in descending tag order.
      override fun encode(writer: com.squareup.wire.ReverseProtoWriter, value: ConsumePeerRequest) {
        // The unknown bytes go first here so that they end up last, which makes the output match
        // the forward encoder byte for byte.
        writer.writeBytes(value.unknownFields)
        Simulcast.ADAPTER.encodeWithTag(writer, 6, value.simulcast)
        com.squareup.wire.ProtoAdapter.STRING.encodeWithTag(writer, 5, value.producingTransportId)
        RtpCodec.ADAPTER.encodeWithTag(writer, 4, value.preferredCodec)
        com.squareup.wire.ProtoAdapter.STRING.encodeWithTag(writer, 3, value.producerId)
        com.squareup.wire.ProtoAdapter.BOOL.encodeWithTag(writer, 2, value.paused)
        if (value.producingPeerId != "") com.squareup.wire.ProtoAdapter.STRING.encodeWithTag(writer, 1,
            value.producingPeerId)
      }

      // This must skip exactly what encode skips. For example, peer id "abc" with paused = false
      // gives 1 key byte, 1 length byte and 3 characters for the id, plus 2 bytes for paused, a
      // total of 7.
      override fun encodedSize(value: ConsumePeerRequest): Int {
        var size = value.unknownFields.size
        if (value.producingPeerId != "") size +=
            com.squareup.wire.ProtoAdapter.STRING.encodedSizeWithTag(1, value.producingPeerId)
        size += com.squareup.wire.ProtoAdapter.BOOL.encodedSizeWithTag(2, value.paused)
        size += com.squareup.wire.ProtoAdapter.STRING.encodedSizeWithTag(3, value.producerId)
        size += RtpCodec.ADAPTER.encodedSizeWithTag(4, value.preferredCodec)
        size += com.squareup.wire.ProtoAdapter.STRING.encodedSizeWithTag(5, value.producingTransportId)
        size += Simulcast.ADAPTER.encodedSizeWithTag(6, value.simulcast)
        return size
      }
    }
  }
}
