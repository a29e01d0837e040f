/*
 * Carries the reply to a consume request: a success flag, an optional consumer id map and an
 * optional description, along with unknown bytes. It moves this to and from protobuf bytes through
 * its ADAPTER. The constructor has no defaults, so every caller must pass all four values.
 * Decoding fills tags 1 to 3 and keeps any other tag. Encoding drops status when it is false and
 * the other two when they are null, and encodedSize follows the same rules.
 */
package app.media.edge

import com.squareup.wire.Message
import media.ConsumerIdsMap
import media.Description
import okio.ByteString

/**
 * status is a non-null Boolean whose false value is never written. A decoded false and a status
 * that was never sent therefore look the same.
 */
class ConsumePeerResponse(
  val status: Boolean,
  consumerIdsMap: ConsumerIdsMap?,
  description: Description?,
  unknownFields: ByteString
) : Message<ConsumePeerResponse, Nothing>(ADAPTER, unknownFields) {
  val consumerIdsMap: ConsumerIdsMap? = consumerIdsMap

  val description: Description? = description

  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is ConsumePeerResponse) return false
    if (unknownFields != other.unknownFields) return false
    if (status != other.status) return false
    if (consumerIdsMap != other.consumerIdsMap) return false
    if (description != other.description) return false
    return true
  }

  /**
   * The hash is cached in the inherited field, with 0 meaning not yet computed. The Boolean hash
   * is 1231 for true and 1237 for false, so the flag always changes the result.
   */
  override fun hashCode(): Int {
    var result = super.hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      result = result * 37 + status.hashCode()
      result = result * 37 + (consumerIdsMap?.hashCode() ?: 0)
      result = result * 37 + (description?.hashCode() ?: 0)
      super.hashCode = result
    }
    return result
  }

  /**
   * status is always listed and the null fields are left out. For example, a false status with
   * nothing else prints ConsumePeerResponse{status=false}.
   */
  override fun toString(): String {
    val result = mutableListOf<String>()
    result += """status=$status"""
    if (consumerIdsMap != null) result += """consumer_ids_map=$consumerIdsMap"""
    if (description != null) result += """description=$description"""
    return result.joinToString(prefix = "ConsumePeerResponse{", separator = ", ", postfix = "}")
  }

  override fun newBuilder(): Nothing =

      throw AssertionError("Builders are deprecated and only available in proto2 syntax!")


  companion object {
    private const val serialVersionUID: Long = 0L

    @JvmField
    val ADAPTER: com.squareup.wire.ProtoAdapter<ConsumePeerResponse> = object : com.squareup.wire.ProtoAdapter<ConsumePeerResponse>(
      com.squareup.wire.FieldEncoding.LENGTH_DELIMITED, 
      ConsumePeerResponse::class, 
      "type.googleapis.com/media.edge.ConsumePeerResponse", 
      com.squareup.wire.Syntax.PROTO_3, 
      null, 
      "media/client_edge.proto"
    ) {
      // Every field is copied as it is. Only the unknown bytes are dropped.
      override fun redact(value: ConsumePeerResponse): ConsumePeerResponse = ConsumePeerResponse(
          status = value.status,
          consumerIdsMap = value.consumerIdsMap,
          description = value.description,
          unknownFields = ByteString.EMPTY
      )

      // status starts at false, so a message without tag 1 decodes as false. The other two stay
      // null unless their tags appear.
      override fun decode(reader: com.squareup.wire.ProtoReader): ConsumePeerResponse {
        var status = false
        var consumerIdsMap: ConsumerIdsMap? = null
        var description: Description? = null
        val unknownFields = reader.beginMessage()
        while (true) {
          when (val tag = reader.nextTag()) {
            -1 -> break
            1 -> status = com.squareup.wire.ProtoAdapter.BOOL.decode(reader)
            2 -> consumerIdsMap = ConsumerIdsMap.ADAPTER.decode(reader)
            3 -> description = Description.ADAPTER.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        return ConsumePeerResponse(
          status = status,
          consumerIdsMap = consumerIdsMap,
          description = description,
          unknownFields = reader.endMessageAndGetUnknownFields(unknownFields)
        )
      }

      // A true status costs 2 bytes, a key byte and a value byte, and a false status costs none.
      // The explicit null check on the map leads to the same result as leaving null to
      // encodeWithTag.
      override fun encode(writer: com.squareup.wire.ProtoWriter, value: ConsumePeerResponse) {
        if (value.status) com.squareup.wire.ProtoAdapter.BOOL.encodeWithTag(writer, 1, value.status)
        if (value.consumerIdsMap != null) ConsumerIdsMap.ADAPTER.encodeWithTag(writer, 2, value.consumerIdsMap)
        Description.ADAPTER.encodeWithTag(writer, 3, value.description)
        writer.writeBytes(value.unknownFields)
      }

      // The reverse writer takes the fields in descending tag order.
      override fun encode(writer: com.squareup.wire.ReverseProtoWriter, value: ConsumePeerResponse) {
        // The unknown bytes are written first and the lowest tag last, so the finished bytes match
        // the forward encoder.
        writer.writeBytes(value.unknownFields)
        Description.ADAPTER.encodeWithTag(writer, 3, value.description)
        if (value.consumerIdsMap != null) ConsumerIdsMap.ADAPTER.encodeWithTag(writer, 2, value.consumerIdsMap)
        if (value.status) com.squareup.wire.ProtoAdapter.BOOL.encodeWithTag(writer, 1, value.status)
      }

      // The size follows encode's skip rules. A true status with nothing else gives 2. A false
      // status gives 0 plus the sizes of the map and the description.
      override fun encodedSize(value: ConsumePeerResponse): Int {
        var size = value.unknownFields.size
        if (value.status) size += com.squareup.wire.ProtoAdapter.BOOL.encodedSizeWithTag(1, value.status)
        if (value.consumerIdsMap != null) size += ConsumerIdsMap.ADAPTER.encodedSizeWithTag(2, value.consumerIdsMap)
        size += Description.ADAPTER.encodedSizeWithTag(3, value.description)
        return size
      }
    }
  }
}
