/*
 * Pairs two optional capability messages, sender and receiver, into one message with an adapter
 * for protobuf conversion. Both sides keep presence: a side is written only when non-null and is
 * null after decode when its tag was absent. Sizing, both encode paths and decode delegate each
 * side to RtpCapabilities.ADAPTER under tags 1 and 2. Equality and hashing include unknown fields,
 * and redact applies the nested adapter's redaction to each present side.
 */
package media

import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.ReverseProtoWriter
import com.squareup.wire.Syntax
import com.squareup.wire.WireField
import okio.ByteString

/**
 * Either side may be null independently of the other.
 */
public class PeerRtpCapabilities(
  @field:WireField(
    tag = 1,
    adapter = "media.RtpCapabilities#ADAPTER",
  )
  public val sender: RtpCapabilities?,
  @field:WireField(
    tag = 2,
    adapter = "media.RtpCapabilities#ADAPTER",
  )
  public val receiver: RtpCapabilities?,
  unknownFields: ByteString,
) : Message<PeerRtpCapabilities, Nothing>(ADAPTER, unknownFields) {
  public override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is PeerRtpCapabilities) return false
    // Unknown fields are compared as well, so equal sides alone don't make two messages equal.
    if (unknownFields != other.unknownFields) return false
    if (sender != other.sender) return false
    if (receiver != other.receiver) return false
    return true
  }

  public override fun hashCode(): Int {
    // Computed once into the inherited cache field, where 0 means not yet computed; a null side
    // contributes 0.
    var result = hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      result = result * 37 + (sender?.hashCode() ?: 0)
      result = result * 37 + (receiver?.hashCode() ?: 0)
      hashCode = result
    }
    return result
  }

  public override fun toString(): String {
    val result = mutableListOf<String>()
    // Only non-null sides are printed, so a message with both sides null prints
    // PeerRtpCapabilities{}.
    if (sender != null) result += """sender=$sender"""
    if (receiver != null) result += """receiver_=$receiver"""
    return result.joinToString(prefix = "PeerRtpCapabilities{", separator = ", ", postfix = "}")
  }

  public fun copy(
    sender: RtpCapabilities? = this.sender,
    receiver: RtpCapabilities? = this.receiver,
    unknownFields: ByteString = this.unknownFields,
  ): PeerRtpCapabilities = PeerRtpCapabilities(sender, receiver, unknownFields)

  override fun newBuilder(): Nothing =

      throw AssertionError("Builders are deprecated and only available in proto2 syntax!")


  public companion object {
    @JvmField
    public val ADAPTER: ProtoAdapter<PeerRtpCapabilities> = object :
        ProtoAdapter<PeerRtpCapabilities>(
      FieldEncoding.LENGTH_DELIMITED, 
      PeerRtpCapabilities::class, 
      "type.googleapis.com/media.PeerRtpCapabilities", 
      Syntax.PROTO_3, 
      null, 
      "media/common.proto"
    ) {
      // Each present side adds its key byte, a length varint and the nested message's size. A null
      // side adds 0, so a message with both sides null and no unknown fields encodes to zero
      // bytes.
      public override fun encodedSize(`value`: PeerRtpCapabilities): Int {
        var size = value.unknownFields.size
        size += RtpCapabilities.ADAPTER.encodedSizeWithTag(1, value.sender)
        size += RtpCapabilities.ADAPTER.encodedSizeWithTag(2, value.receiver)
        return size
      }

      public override fun encode(writer: ProtoWriter, `value`: PeerRtpCapabilities) {
        RtpCapabilities.ADAPTER.encodeWithTag(writer, 1, value.sender)
        RtpCapabilities.ADAPTER.encodeWithTag(writer, 2, value.receiver)
        writer.writeBytes(value.unknownFields)
      }

      // Descending tag order with unknown fields first, because the reverse writer builds the
      // output from the end.
      public override fun encode(writer: ReverseProtoWriter, `value`: PeerRtpCapabilities) {
        writer.writeBytes(value.unknownFields)
        RtpCapabilities.ADAPTER.encodeWithTag(writer, 2, value.receiver)
        RtpCapabilities.ADAPTER.encodeWithTag(writer, 1, value.sender)
      }

      public override fun decode(reader: ProtoReader): PeerRtpCapabilities {
        var sender: RtpCapabilities? = null
        var receiver: RtpCapabilities? = null
        // If a tag appears twice, the later decoded message replaces the earlier one in this
        // assignment.
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            1 -> sender = RtpCapabilities.ADAPTER.decode(reader)
            2 -> receiver = RtpCapabilities.ADAPTER.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        return PeerRtpCapabilities(
          sender = sender,
          receiver = receiver,
          unknownFields = unknownFields
        )
      }

      // Redacts each present side through RtpCapabilities.ADAPTER and drops unknown fields; null
      // sides stay null.
      public override fun redact(`value`: PeerRtpCapabilities): PeerRtpCapabilities = value.copy(
        sender = value.sender?.let(RtpCapabilities.ADAPTER::redact),
        receiver = value.receiver?.let(RtpCapabilities.ADAPTER::redact),
        unknownFields = ByteString.EMPTY
      )
    }

    private const val serialVersionUID: Long = 0L
  }
}
