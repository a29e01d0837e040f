/*
 * Defines a response message and the adapter that reads and writes it as protobuf. It holds a
 * transport id, an optional description, an optional transcription flag and a list of producer
 * ids. The constructor has no default arguments, so callers pass all five values. The id uses
 * identity omission: an empty string is not written and decodes back to empty. String values go
 * through sanitize in toString, and equality and hashing include unknown fields.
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
import com.squareup.wire.internal.sanitize
import okio.ByteString

/**
 * transport_id is never null, while description and transcription_enabled are null when their
 * field was absent.
 */
public class CreateTransportResponse(
  @field:WireField(
    tag = 1,
    adapter = "com.squareup.wire.ProtoAdapter#STRING",
    label = WireField.Label.OMIT_IDENTITY,
  )
  public val transport_id: String,
  @field:WireField(
    tag = 2,
    adapter = "media.Description#ADAPTER",
  )
  public val description: Description?,
  @field:WireField(
    tag = 3,
    adapter = "com.squareup.wire.ProtoAdapter#BOOL",
  )
  public val transcription_enabled: Boolean?,
  producer_ids: List<String>,
  unknownFields: ByteString,
) : Message<CreateTransportResponse, Nothing>(ADAPTER, unknownFields) {
  @field:WireField(
    tag = 4,
    adapter = "com.squareup.wire.ProtoAdapter#STRING",
    label = WireField.Label.REPEATED,
  )
  /**
   * Stores an immutable copy, so the list built up during decode or passed by a caller can't
   * change the message afterwards.
   */
  public val producer_ids: List<String> = immutableCopyOf("producer_ids", producer_ids)

  public override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is CreateTransportResponse) return false
    // Unknown fields take part in equality, so two messages with equal known fields can still
    // differ.
    if (unknownFields != other.unknownFields) return false
    if (transport_id != other.transport_id) return false
    if (description != other.description) return false
    if (transcription_enabled != other.transcription_enabled) return false
    if (producer_ids != other.producer_ids) return false
    return true
  }

  public override fun hashCode(): Int {
    // Cached in the field inherited from Message, with 0 meaning not computed yet. Nulls
    // contribute 0, and each step multiplies by 37.
    var result = hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      result = result * 37 + transport_id.hashCode()
      result = result * 37 + (description?.hashCode() ?: 0)
      result = result * 37 + (transcription_enabled?.hashCode() ?: 0)
      result = result * 37 + producer_ids.hashCode()
      hashCode = result
    }
    return result
  }

  public override fun toString(): String {
    val result = mutableListOf<String>()
    // transport_id is printed even when empty, while null fields and an empty id list are left
    // out.
    result += """transport_id=${sanitize(transport_id)}"""
    if (description != null) result += """description=$description"""
    if (transcription_enabled != null) result += """transcription_enabled=$transcription_enabled"""
    if (producer_ids.isNotEmpty()) result += """producer_ids=${sanitize(producer_ids)}"""
    return result.joinToString(prefix = "CreateTransportResponse{", separator = ", ", postfix = "}")
  }

  /**
   * Goes back through the constructor, so producer_ids is copied into a new immutable list.
   */
  public fun copy(
    transport_id: String = this.transport_id,
    description: Description? = this.description,
    transcription_enabled: Boolean? = this.transcription_enabled,
    producer_ids: List<String> = this.producer_ids,
    unknownFields: ByteString = this.unknownFields,
  ): CreateTransportResponse = CreateTransportResponse(transport_id, description,
      transcription_enabled, producer_ids, unknownFields)

  /**
   * No builder exists for this message; instances come from the constructor, copy or decode.
   */
  override fun newBuilder(): Nothing =

      throw AssertionError("Builders are deprecated and only available in proto2 syntax!")


  public companion object {
    @JvmField
    public val ADAPTER: ProtoAdapter<CreateTransportResponse> = object :
        ProtoAdapter<CreateTransportResponse>(
      FieldEncoding.LENGTH_DELIMITED, 
      CreateTransportResponse::class, 
      "type.googleapis.com/media.CreateTransportResponse", 
      Syntax.PROTO_3, 
      null, 
      "media/common.proto"
    ) {
      // An empty id adds nothing; otherwise the id costs a key byte, a length varint and its UTF-8
      // bytes. For example, id "abc" with nothing else gives 1 + 1 + 3 = 5 bytes.
      public override fun encodedSize(`value`: CreateTransportResponse): Int {
        var size = value.unknownFields.size
        if (value.transport_id != "") size += ProtoAdapter.STRING.encodedSizeWithTag(1,
            value.transport_id)
        size += Description.ADAPTER.encodedSizeWithTag(2, value.description)
        size += ProtoAdapter.BOOL.encodedSizeWithTag(3, value.transcription_enabled)
        // Each id is sized as its own tagged entry, and an empty list adds 0.
        size += ProtoAdapter.STRING.asRepeated().encodedSizeWithTag(4, value.producer_ids)
        return size
      }

      public override fun encode(writer: ProtoWriter, `value`: CreateTransportResponse) {
        if (value.transport_id != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.transport_id)
        Description.ADAPTER.encodeWithTag(writer, 2, value.description)
        ProtoAdapter.BOOL.encodeWithTag(writer, 3, value.transcription_enabled)
        ProtoAdapter.STRING.asRepeated().encodeWithTag(writer, 4, value.producer_ids)
        writer.writeBytes(value.unknownFields)
      }

      // Mirror of the forward encode in descending tag order, because the reverse writer prepends
      // each write.
      public override fun encode(writer: ReverseProtoWriter, `value`: CreateTransportResponse) {
        writer.writeBytes(value.unknownFields)
        ProtoAdapter.STRING.asRepeated().encodeWithTag(writer, 4, value.producer_ids)
        ProtoAdapter.BOOL.encodeWithTag(writer, 3, value.transcription_enabled)
        Description.ADAPTER.encodeWithTag(writer, 2, value.description)
        if (value.transport_id != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.transport_id)
      }

      public override fun decode(reader: ProtoReader): CreateTransportResponse {
        // Start at proto3 defaults so absent tags give an empty id, nulls and an empty list.
        var transport_id: String = ""
        var description: Description? = null
        var transcription_enabled: Boolean? = null
        val producer_ids = mutableListOf<String>()
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            1 -> transport_id = ProtoAdapter.STRING.decode(reader)
            2 -> description = Description.ADAPTER.decode(reader)
            3 -> transcription_enabled = ProtoAdapter.BOOL.decode(reader)
            // Each occurrence of tag 4 appends, so duplicates and wire order are kept; for tags 1
            // to 3 a repeat overwrites the earlier value.
            4 -> producer_ids.add(ProtoAdapter.STRING.decode(reader))
            else -> reader.readUnknownField(tag)
          }
        }
        return CreateTransportResponse(
          transport_id = transport_id,
          description = description,
          transcription_enabled = transcription_enabled,
          producer_ids = producer_ids,
          unknownFields = unknownFields
        )
      }

      // Only the nested description is redacted and unknown fields are dropped; transport_id,
      // transcription_enabled and producer_ids pass through unchanged.
      public override fun redact(`value`: CreateTransportResponse): CreateTransportResponse =
          value.copy(
        description = value.description?.let(Description.ADAPTER::redact),
        unknownFields = ByteString.EMPTY
      )
    }

    private const val serialVersionUID: Long = 0L
  }
}
