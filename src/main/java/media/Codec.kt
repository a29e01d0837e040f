/*
 * Describes one codec entry as a proto3 message, with its clock rate, mime type and an optional
 * channel count, fmtp line and payload type, plus the adapter that converts it to and from bytes.
 * Two presence rules run side by side. clock_rate and mime_type are written only when they differ
 * from 0 and the empty string. The three nullable fields are written whenever they are non-null,
 * even when they hold 0 or an empty string. decode starts the nullable fields at null, so a field
 * absent on the wire comes back as null rather than as a default. Unknown tags survive a decode
 * and re-encode through unknownFields.
 */
package media

import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.ReverseProtoWriter
import com.squareup.wire.Syntax
import com.squareup.wire.internal.sanitize
import okio.ByteString

/**
 * No parameter has a default, so every construction names unknownFields and all three nullable
 * fields explicitly.
 */
public class Codec(
  public val channels: Int?,
  public val clock_rate: Int,
  public val mime_type: String,
  public val sdp_fmtp_line: String?,
  public val payload_type: Int?,
  unknownFields: ByteString,
) : Message<Codec, Nothing>(ADAPTER, unknownFields) {
  @Deprecated(
    message = "Shouldn't be used in Kotlin",
    level = DeprecationLevel.HIDDEN,
  )
  public override fun newBuilder(): Nothing = throw AssertionError("Builders are not supported on Wire types")

  public override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is Codec) return false
    if (unknownFields != other.unknownFields) return false
    if (channels != other.channels) return false
    if (clock_rate != other.clock_rate) return false
    if (mime_type != other.mime_type) return false
    if (sdp_fmtp_line != other.sdp_fmtp_line) return false
    if (payload_type != other.payload_type) return false
    return true
  }

  public override fun hashCode(): Int {
    var result = super.hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      // A null field adds 0 to the hash, just as an Int 0 does, so channels null and channels 0
      // hash alike while equals still tells them apart.
      result = result * 37 + (channels?.hashCode() ?: 0)
      result = result * 37 + clock_rate.hashCode()
      result = result * 37 + mime_type.hashCode()
      result = result * 37 + (sdp_fmtp_line?.hashCode() ?: 0)
      result = result * 37 + (payload_type?.hashCode() ?: 0)
      super.hashCode = result
    }
    return result
  }

  public override fun toString(): String {
    val result = mutableListOf<String>()
    // Null optional fields are left out of the text entirely, while clock_rate and mime_type
    // always appear, even at their defaults.
    if (channels != null) result += """channels=$channels"""
    result += """clock_rate=$clock_rate"""
    result += """mime_type=${sanitize(mime_type)}"""
    if (sdp_fmtp_line != null) result += """sdp_fmtp_line=${sanitize(sdp_fmtp_line)}"""
    if (payload_type != null) result += """payload_type=$payload_type"""
    return result.joinToString(prefix = "Codec{", separator = ", ", postfix = "}")
  }

  public companion object {
    @JvmField
    public val ADAPTER: ProtoAdapter<Codec> = object : ProtoAdapter<Codec>(
      FieldEncoding.LENGTH_DELIMITED, 
      Codec::class, 
      "type.googleapis.com/media.Codec", 
      Syntax.PROTO_3, 
      null, 
      "media/common.proto"
    ) {
      public override fun encodedSize(value: Codec): Int {
        var size = value.unknownFields.size
        // There is no default check here, because Wire's encodedSizeWithTag counts 0 bytes for a
        // null value. So channels 0 still costs 2 bytes, a tag plus a zero varint, while null
        // costs nothing.
        size += ProtoAdapter.INT32.encodedSizeWithTag(1, value.channels)
        if (value.clock_rate != 0) size += ProtoAdapter.INT32.encodedSizeWithTag(2, value.clock_rate)
        if (value.mime_type != "") size += ProtoAdapter.STRING.encodedSizeWithTag(3, value.mime_type)
        size += ProtoAdapter.STRING.encodedSizeWithTag(4, value.sdp_fmtp_line)
        // payload_type is sized and written as an unsigned 32-bit varint, so a negative Int such
        // as -1 is treated as 4294967295 and takes 5 bytes after the tag.
        size += ProtoAdapter.UINT32.encodedSizeWithTag(5, value.payload_type)
        return size
      }

      public override fun encode(writer: ProtoWriter, value: Codec) {
        ProtoAdapter.INT32.encodeWithTag(writer, 1, value.channels)
        if (value.clock_rate != 0) ProtoAdapter.INT32.encodeWithTag(writer, 2, value.clock_rate)
        if (value.mime_type != "") ProtoAdapter.STRING.encodeWithTag(writer, 3, value.mime_type)
        ProtoAdapter.STRING.encodeWithTag(writer, 4, value.sdp_fmtp_line)
        ProtoAdapter.UINT32.encodeWithTag(writer, 5, value.payload_type)
        writer.writeBytes(value.unknownFields)
      }

      // The unknown bytes go first and then the tags in descending order, so the reverse-filled
      // buffer, read forward, matches the forward encode.
      public override fun encode(writer: ReverseProtoWriter, value: Codec): Unit {
        writer.writeBytes(value.unknownFields)
        ProtoAdapter.UINT32.encodeWithTag(writer, 5, value.payload_type)
        ProtoAdapter.STRING.encodeWithTag(writer, 4, value.sdp_fmtp_line)
        if (value.mime_type != "") ProtoAdapter.STRING.encodeWithTag(writer, 3, value.mime_type)
        if (value.clock_rate != 0) ProtoAdapter.INT32.encodeWithTag(writer, 2, value.clock_rate)
        ProtoAdapter.INT32.encodeWithTag(writer, 1, value.channels)
      }

      public override fun decode(reader: ProtoReader): Codec {
        var channels: Int? = null
        var clock_rate: Int = 0
        var mime_type: String = ""
        var sdp_fmtp_line: String? = null
        var payload_type: Int? = null
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            1 -> channels = ProtoAdapter.INT32.decode(reader)
            2 -> clock_rate = ProtoAdapter.INT32.decode(reader)
            3 -> mime_type = ProtoAdapter.STRING.decode(reader)
            4 -> sdp_fmtp_line = ProtoAdapter.STRING.decode(reader)
            // The value is read back through the same unsigned adapter, so one written as
            // 4294967295 returns as the Int -1.
            5 -> payload_type = ProtoAdapter.UINT32.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        return Codec(
          channels = channels,
          clock_rate = clock_rate,
          mime_type = mime_type,
          sdp_fmtp_line = sdp_fmtp_line,
          payload_type = payload_type,
          unknownFields = unknownFields
        )
      }

      // Redaction copies every declared field as it is and drops only unknownFields.
      public override fun redact(value: Codec): Codec = Codec(
        channels = value.channels,
        clock_rate = value.clock_rate,
        mime_type = value.mime_type,
        sdp_fmtp_line = value.sdp_fmtp_line,
        payload_type = value.payload_type,
        unknownFields = ByteString.EMPTY
      )
    }

    private const val serialVersionUID: Long = 0L
  }
}
