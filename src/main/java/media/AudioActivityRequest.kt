/*
 * Carries one producer's audio-level report, made of an id, an integer energy and a silent flag,
 * as a proto3 message, together with the adapter that sizes, writes, reads and redacts it.
 * Encoding and decoding meet through field tags 1 to 3. The writers skip any field that holds its
 * default, and decode restores those same defaults, so an all-default message encodes to only its
 * unknown bytes. Unknown tags met while decoding are kept in unknownFields and written back after
 * the known fields, and both equals and hashCode include them.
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
 * Every parameter has a default, so a bare AudioActivityRequest() equals the message that decoding
 * an empty buffer yields.
 */
public class AudioActivityRequest(
  public val producer_id: String = "",
  public val energy: Int = 0,
  public val silent: Boolean = false,
  unknownFields: ByteString = ByteString.EMPTY,
) : Message<AudioActivityRequest, Nothing>(ADAPTER, unknownFields) {
  @Deprecated(
    message = "Shouldn't be used in Kotlin",
    level = DeprecationLevel.HIDDEN,
  )
  public override fun newBuilder(): Nothing = throw
      AssertionError("Builders are not supported on Wire types")

  public override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is AudioActivityRequest) return false
    if (unknownFields != other.unknownFields) return false
    if (producer_id != other.producer_id) return false
    if (energy != other.energy) return false
    if (silent != other.silent) return false
    return true
  }

  public override fun hashCode(): Int {
    // The hash is cached in the base message, and zero means not yet computed, so a message whose
    // hash really is zero recomputes it on each call.
    var result = super.hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      result = result * 37 + producer_id.hashCode()
      result = result * 37 + energy.hashCode()
      result = result * 37 + silent.hashCode()
      super.hashCode = result
    }
    return result
  }

  public override fun toString(): String {
    val result = mutableListOf<String>()
    result += """producer_id=${sanitize(producer_id)}"""
    result += """energy=$energy"""
    result += """silent=$silent"""
    return result.joinToString(prefix = "AudioActivityRequest{", separator = ", ", postfix = "}")
  }

  public companion object {
    @JvmField
    public val ADAPTER: ProtoAdapter<AudioActivityRequest> = object :
        ProtoAdapter<AudioActivityRequest>(
      FieldEncoding.LENGTH_DELIMITED, 
      AudioActivityRequest::class, 
      "type.googleapis.com/media.AudioActivityRequest", 
      Syntax.PROTO_3, 
      null, 
      "media/common.proto"
    ) {
      public override fun encodedSize(value: AudioActivityRequest): Int {
        var size = value.unknownFields.size
        // Worked size for producer_id "mic", energy 300 and silent true: 1 tag byte, 1 length byte
        // and 3 bytes for the id, then 1 tag byte and a 2-byte varint for 300, then 2 bytes for
        // the flag, which makes 10 bytes before any unknown fields.
        if (value.producer_id != "") size += ProtoAdapter.STRING.encodedSizeWithTag(1, value.producer_id)
        if (value.energy != 0) size += ProtoAdapter.INT32.encodedSizeWithTag(2, value.energy)
        if (value.silent) size += ProtoAdapter.BOOL.encodedSizeWithTag(3, value.silent)
        return size
      }

      public override fun encode(writer: ProtoWriter, value: AudioActivityRequest) {
        if (value.producer_id != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.producer_id)
        if (value.energy != 0) ProtoAdapter.INT32.encodeWithTag(writer, 2, value.energy)
        if (value.silent) ProtoAdapter.BOOL.encodeWithTag(writer, 3, value.silent)
        writer.writeBytes(value.unknownFields)
      }

      // The reverse writer fills its buffer back to front, so writing unknown fields first and
      // then the tags in descending order gives the same byte order as the forward encode.
      public override fun encode(writer: ReverseProtoWriter, value: AudioActivityRequest): Unit {
        writer.writeBytes(value.unknownFields)
        if (value.silent) ProtoAdapter.BOOL.encodeWithTag(writer, 3, value.silent)
        if (value.energy != 0) ProtoAdapter.INT32.encodeWithTag(writer, 2, value.energy)
        if (value.producer_id != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.producer_id)
      }

      public override fun decode(reader: ProtoReader): AudioActivityRequest {
        var producer_id: String = ""
        var energy: Int = 0
        var silent: Boolean = false
        // If a tag appears more than once, the later value overwrites the earlier one.
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            1 -> producer_id = ProtoAdapter.STRING.decode(reader)
            2 -> energy = ProtoAdapter.INT32.decode(reader)
            3 -> silent = ProtoAdapter.BOOL.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        return AudioActivityRequest(
          producer_id = producer_id,
          energy = energy,
          silent = silent,
          unknownFields = unknownFields
        )
      }

      // Redaction keeps every declared field unchanged and discards only the preserved unknown
      // bytes.
      public override fun redact(value: AudioActivityRequest): AudioActivityRequest =
          AudioActivityRequest(
        producer_id = value.producer_id,
        energy = value.energy,
        silent = value.silent,
        unknownFields = ByteString.EMPTY
      )
    }

    private const val serialVersionUID: Long = 0L
  }
}
