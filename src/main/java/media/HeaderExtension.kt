/*
 * Holds a header extension as an optional direction string and a uri string, together with an
 * adapter for protobuf conversion. direction is null when absent, while uri follows identity
 * omission: an empty uri is not written and decodes to empty. The size, encode and decode methods
 * must agree on tags 1 and 2. Equality and hashing include unknown fields. redact only drops those
 * unknown fields, since there are no nested messages.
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
import com.squareup.wire.internal.sanitize
import okio.ByteString

/**
 * direction keeps presence: an empty string is distinct from null and is still encoded.
 */
public class HeaderExtension(
  @field:WireField(
    tag = 1,
    adapter = "com.squareup.wire.ProtoAdapter#STRING",
  )
  public val direction: String?,
  @field:WireField(
    tag = 2,
    adapter = "com.squareup.wire.ProtoAdapter#STRING",
    label = WireField.Label.OMIT_IDENTITY,
  )
  public val uri: String,
  unknownFields: ByteString,
) : Message<HeaderExtension, Nothing>(ADAPTER, unknownFields) {
  public override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is HeaderExtension) return false
    if (unknownFields != other.unknownFields) return false
    if (direction != other.direction) return false
    if (uri != other.uri) return false
    return true
  }

  public override fun hashCode(): Int {
    // The inherited cache field holds the hash once computed; 0 means not computed, and a null
    // direction contributes 0.
    var result = hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      result = result * 37 + (direction?.hashCode() ?: 0)
      result = result * 37 + uri.hashCode()
      hashCode = result
    }
    return result
  }

  public override fun toString(): String {
    val result = mutableListOf<String>()
    // direction is printed only when non-null, but uri is printed even when empty; both go through
    // sanitize.
    if (direction != null) result += """direction=${sanitize(direction)}"""
    result += """uri=${sanitize(uri)}"""
    return result.joinToString(prefix = "HeaderExtension{", separator = ", ", postfix = "}")
  }

  public fun copy(
    direction: String? = this.direction,
    uri: String = this.uri,
    unknownFields: ByteString = this.unknownFields,
  ): HeaderExtension = HeaderExtension(direction, uri, unknownFields)

  override fun newBuilder(): Nothing =

      throw AssertionError("Builders are deprecated and only available in proto2 syntax!")


  public companion object {
    @JvmField
    public val ADAPTER: ProtoAdapter<HeaderExtension> = object : ProtoAdapter<HeaderExtension>(
      FieldEncoding.LENGTH_DELIMITED, 
      HeaderExtension::class, 
      "type.googleapis.com/media.HeaderExtension", 
      Syntax.PROTO_3, 
      null, 
      "media/common.proto"
    ) {
      // An empty uri adds nothing here. For example, direction "in" with uri "x" gives (1 + 1 + 2)
      // + (1 + 1 + 1) = 7 bytes.
      public override fun encodedSize(`value`: HeaderExtension): Int {
        var size = value.unknownFields.size
        size += ProtoAdapter.STRING.encodedSizeWithTag(1, value.direction)
        if (value.uri != "") size += ProtoAdapter.STRING.encodedSizeWithTag(2, value.uri)
        return size
      }

      public override fun encode(writer: ProtoWriter, `value`: HeaderExtension) {
        ProtoAdapter.STRING.encodeWithTag(writer, 1, value.direction)
        if (value.uri != "") ProtoAdapter.STRING.encodeWithTag(writer, 2, value.uri)
        writer.writeBytes(value.unknownFields)
      }

      // Reverse writer: unknown fields first, then descending tags, so the final bytes match the
      // forward encode.
      public override fun encode(writer: ReverseProtoWriter, `value`: HeaderExtension) {
        writer.writeBytes(value.unknownFields)
        if (value.uri != "") ProtoAdapter.STRING.encodeWithTag(writer, 2, value.uri)
        ProtoAdapter.STRING.encodeWithTag(writer, 1, value.direction)
      }

      public override fun decode(reader: ProtoReader): HeaderExtension {
        var direction: String? = null
        // An absent tag 2 leaves uri as empty, matching what encode skips.
        var uri: String = ""
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            1 -> direction = ProtoAdapter.STRING.decode(reader)
            2 -> uri = ProtoAdapter.STRING.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        return HeaderExtension(
          direction = direction,
          uri = uri,
          unknownFields = unknownFields
        )
      }

      // Clears only unknown fields; direction and uri are kept.
      public override fun redact(`value`: HeaderExtension): HeaderExtension = value.copy(
        unknownFields = ByteString.EMPTY
      )
    }

    private const val serialVersionUID: Long = 0L
  }
}
