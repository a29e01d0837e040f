/*
 * Defines a request message and the adapter that converts it to and from protobuf bytes. The
 * message carries a consuming flag, two optional flags, an optional description and a list of
 * producer states. Construction copies the producer list into an immutable list. Equality, hashing
 * and copy cover the same six values, unknown fields included. ADAPTER's encodedSize, both encode
 * methods and decode must agree on tags 1 to 5. consuming is written only when true, and the
 * nullable fields are written only when non-null.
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
import com.squareup.wire.internal.immutableCopyOf
import com.squareup.wire.internal.redactElements
import okio.ByteString

/**
 * consuming uses proto3 identity omission: false is the default and is not put on the wire, so a
 * decoded false looks the same as an absent field. force_tcp, description and private_ice stay
 * null when absent.
 */
public class CreateTransportRequest(
  @field:WireField(
    tag = 1,
    adapter = "com.squareup.wire.ProtoAdapter#BOOL",
    label = WireField.Label.OMIT_IDENTITY,
  )
  public val consuming: Boolean = false,
  @field:WireField(
    tag = 2,
    adapter = "com.squareup.wire.ProtoAdapter#BOOL",
  )
  public val force_tcp: Boolean? = null,
  @field:WireField(
    tag = 3,
    adapter = "media.Description#ADAPTER",
  )
  public val description: Description? = null,
  @field:WireField(
    tag = 4,
    adapter = "com.squareup.wire.ProtoAdapter#BOOL",
  )
  public val private_ice: Boolean? = null,
  producers: List<ProducerState> = emptyList(),
  unknownFields: ByteString = ByteString.EMPTY,
) : Message<CreateTransportRequest, Nothing>(ADAPTER, unknownFields) {
  @field:WireField(
    tag = 5,
    adapter = "media.ProducerState#ADAPTER",
    label = WireField.Label.REPEATED,
  )
  /**
   * Copies the caller's list so later changes to it don't reach the message; decode passes its
   * mutable working list here.
   */
  public val producers: List<ProducerState> = immutableCopyOf("producers", producers)

  public override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is CreateTransportRequest) return false
    // Unknown fields count toward equality, so a message decoded from bytes with extra tags
    // differs from one built locally with the same known fields.
    if (unknownFields != other.unknownFields) return false
    if (consuming != other.consuming) return false
    if (force_tcp != other.force_tcp) return false
    if (description != other.description) return false
    if (private_ice != other.private_ice) return false
    if (producers != other.producers) return false
    return true
  }

  public override fun hashCode(): Int {
    // hashCode is a cache inherited from Message where 0 means not yet computed, so a combined
    // hash that really is 0 is recomputed on each call. Each field is folded in with multiplier
    // 37, and nulls count as 0.
    var result = hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      result = result * 37 + consuming.hashCode()
      result = result * 37 + (force_tcp?.hashCode() ?: 0)
      result = result * 37 + (description?.hashCode() ?: 0)
      result = result * 37 + (private_ice?.hashCode() ?: 0)
      result = result * 37 + producers.hashCode()
      hashCode = result
    }
    return result
  }

  public override fun toString(): String {
    val result = mutableListOf<String>()
    // consuming is printed even when false, but null fields and an empty producer list are left
    // out, so a default message prints CreateTransportRequest{consuming=false}.
    result += """consuming=$consuming"""
    if (force_tcp != null) result += """force_tcp=$force_tcp"""
    if (description != null) result += """description=$description"""
    if (private_ice != null) result += """private_ice=$private_ice"""
    if (producers.isNotEmpty()) result += """producers=$producers"""
    return result.joinToString(prefix = "CreateTransportRequest{", separator = ", ", postfix = "}")
  }

  /**
   * Goes back through the constructor, so the producer list is copied again and the new message
   * starts with an empty hash cache.
   */
  public fun copy(
    consuming: Boolean = this.consuming,
    force_tcp: Boolean? = this.force_tcp,
    description: Description? = this.description,
    private_ice: Boolean? = this.private_ice,
    producers: List<ProducerState> = this.producers,
    unknownFields: ByteString = this.unknownFields,
  ): CreateTransportRequest = CreateTransportRequest(consuming, force_tcp, description, private_ice,
      producers, unknownFields)

  /**
   * This message has no builder, so it is created only through the constructor or copy.
   */
  override fun newBuilder(): Nothing =

      throw AssertionError("Builders are deprecated and only available in proto2 syntax!")


  public companion object {
    @JvmField
    public val ADAPTER: ProtoAdapter<CreateTransportRequest> = object :
        ProtoAdapter<CreateTransportRequest>(
      FieldEncoding.LENGTH_DELIMITED, 
      CreateTransportRequest::class, 
      "type.googleapis.com/media.CreateTransportRequest", 
      Syntax.PROTO_3, 
      null, 
      "media/common.proto"
    ) {
      // Must match exactly what encode writes, because writers rely on it for the length prefix
      // when this message is nested. Null fields add 0, and a false consuming adds nothing. For
      // example, consuming=true with nothing else gives 2 bytes: one key byte plus one value byte.
      public override fun encodedSize(`value`: CreateTransportRequest): Int {
        var size = value.unknownFields.size
        if (value.consuming != false) size += ProtoAdapter.BOOL.encodedSizeWithTag(1, value.consuming)
        size += ProtoAdapter.BOOL.encodedSizeWithTag(2, value.force_tcp)
        size += Description.ADAPTER.encodedSizeWithTag(3, value.description)
        size += ProtoAdapter.BOOL.encodedSizeWithTag(4, value.private_ice)
        // Each producer is sized as its own tagged, length-delimited entry, and an empty list adds
        // 0.
        size += ProducerState.ADAPTER.asRepeated().encodedSizeWithTag(5, value.producers)
        return size
      }

      public override fun encode(writer: ProtoWriter, `value`: CreateTransportRequest) {
        if (value.consuming != false) ProtoAdapter.BOOL.encodeWithTag(writer, 1, value.consuming)
        ProtoAdapter.BOOL.encodeWithTag(writer, 2, value.force_tcp)
        Description.ADAPTER.encodeWithTag(writer, 3, value.description)
        ProtoAdapter.BOOL.encodeWithTag(writer, 4, value.private_ice)
        ProducerState.ADAPTER.asRepeated().encodeWithTag(writer, 5, value.producers)
        // Unknown fields go last, so bytes kept by decode are passed on unchanged.
        writer.writeBytes(value.unknownFields)
      }

      // The reverse writer fills its buffer from the end. Fields are therefore emitted in
      // descending tag order, with unknown fields first, to give the same byte layout as the
      // forward encode.
      public override fun encode(writer: ReverseProtoWriter, `value`: CreateTransportRequest) {
        writer.writeBytes(value.unknownFields)
        ProducerState.ADAPTER.asRepeated().encodeWithTag(writer, 5, value.producers)
        ProtoAdapter.BOOL.encodeWithTag(writer, 4, value.private_ice)
        Description.ADAPTER.encodeWithTag(writer, 3, value.description)
        ProtoAdapter.BOOL.encodeWithTag(writer, 2, value.force_tcp)
        if (value.consuming != false) ProtoAdapter.BOOL.encodeWithTag(writer, 1, value.consuming)
      }

      public override fun decode(reader: ProtoReader): CreateTransportRequest {
        // Locals start at the proto3 defaults, so a missing tag yields false, null or an empty
        // list.
        var consuming: Boolean = false
        var force_tcp: Boolean? = null
        var description: Description? = null
        var private_ice: Boolean? = null
        val producers = mutableListOf<ProducerState>()
        // forEachTag walks every field in this message's bytes. It returns the bytes of tags
        // handled by readUnknownField, and those bytes become unknownFields.
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            // When a scalar tag repeats, the last value read wins, whereas tag 5 appends and keeps
            // wire order.
            1 -> consuming = ProtoAdapter.BOOL.decode(reader)
            2 -> force_tcp = ProtoAdapter.BOOL.decode(reader)
            3 -> description = Description.ADAPTER.decode(reader)
            4 -> private_ice = ProtoAdapter.BOOL.decode(reader)
            5 -> producers.add(ProducerState.ADAPTER.decode(reader))
            else -> reader.readUnknownField(tag)
          }
        }
        return CreateTransportRequest(
          consuming = consuming,
          force_tcp = force_tcp,
          description = description,
          private_ice = private_ice,
          producers = producers,
          unknownFields = unknownFields
        )
      }

      // Recurses into description and into each producer through their own adapters and drops
      // unknown fields; the boolean flags are kept as they are.
      public override fun redact(`value`: CreateTransportRequest): CreateTransportRequest =
          value.copy(
        description = value.description?.let(Description.ADAPTER::redact),
        producers = value.producers.redactElements(ProducerState.ADAPTER),
        unknownFields = ByteString.EMPTY
      )
    }

    private const val serialVersionUID: Long = 0L
  }
}
