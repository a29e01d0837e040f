/*
 * Reports the state of one consumer as a proto3 message, with the adapter that sizes, writes,
 * reads and redacts it. The message holds the consumer's id, an optional nested ProducerState and
 * ProducerTrack, and an optional error code. The two nested messages are written and read through
 * their own types' ADAPTER objects under tags 2 and 3, so their byte layout comes from those
 * adapters. consumer_id follows the proto3 default rule and is left out when empty, while the
 * nested messages and error_code are written whenever they are non-null. Unknown tags are kept in
 * unknownFields for re-encoding and are dropped by redact.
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
 * consumer_id is required by the constructor, but a decoded message whose tag 1 was absent carries
 * the empty string.
 */
public class ConsumerState(
  public val consumer_id: String,
  public val producer_state: ProducerState?,
  public val producer_track: ProducerTrack?,
  public val error_code: String?,
  unknownFields: ByteString,
) : Message<ConsumerState, Nothing>(ADAPTER, unknownFields) {
  @Deprecated(
    message = "Shouldn't be used in Kotlin",
    level = DeprecationLevel.HIDDEN,
  )
  public override fun newBuilder(): Nothing = throw
      AssertionError("Builders are not supported on Wire types")

  public override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is ConsumerState) return false
    if (unknownFields != other.unknownFields) return false
    if (consumer_id != other.consumer_id) return false
    // The nested messages are compared with their own equals, so equality here depends on how
    // ProducerState and ProducerTrack define it.
    if (producer_state != other.producer_state) return false
    if (producer_track != other.producer_track) return false
    if (error_code != other.error_code) return false
    return true
  }

  public override fun hashCode(): Int {
    var result = super.hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      result = result * 37 + consumer_id.hashCode()
      result = result * 37 + (producer_state?.hashCode() ?: 0)
      result = result * 37 + (producer_track?.hashCode() ?: 0)
      result = result * 37 + (error_code?.hashCode() ?: 0)
      super.hashCode = result
    }
    return result
  }

  public override fun toString(): String {
    val result = mutableListOf<String>()
    result += """consumer_id=${sanitize(consumer_id)}"""
    // The nested messages are rendered through their own toString, and only consumer_id and
    // error_code pass through sanitize.
    if (producer_state != null) result += """producer_state=$producer_state"""
    if (producer_track != null) result += """producer_track=$producer_track"""
    if (error_code != null) result += """error_code=${sanitize(error_code)}"""
    return result.joinToString(prefix = "ConsumerState{", separator = ", ", postfix = "}")
  }

  public companion object {
    @JvmField
    public val ADAPTER: ProtoAdapter<ConsumerState> = object : ProtoAdapter<ConsumerState>(
      FieldEncoding.LENGTH_DELIMITED, 
      ConsumerState::class, 
      "type.googleapis.com/media.ConsumerState", 
      Syntax.PROTO_3, 
      null, 
      "media/common.proto"
    ) {
      public override fun encodedSize(value: ConsumerState): Int {
        var size = value.unknownFields.size
        if (value.consumer_id != "") size += ProtoAdapter.STRING.encodedSizeWithTag(1, value.consumer_id)
        // For a nested message, encodedSizeWithTag counts the tag and any length prefix together
        // with the body size that its adapter reports.
        if (value.producer_state != null) size += ProducerState.ADAPTER.encodedSizeWithTag(2, value.producer_state)
        if (value.producer_track != null) size += ProducerTrack.ADAPTER.encodedSizeWithTag(3, value.producer_track)
        // error_code is nullable, so an empty error string is still written as tag 4 with length
        // 0, while null writes nothing.
        size += ProtoAdapter.STRING.encodedSizeWithTag(4, value.error_code)
        return size
      }

      public override fun encode(writer: ProtoWriter, value: ConsumerState) {
        if (value.consumer_id != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.consumer_id)
        if (value.producer_state != null) ProducerState.ADAPTER.encodeWithTag(writer, 2, value.producer_state)
        if (value.producer_track != null) ProducerTrack.ADAPTER.encodeWithTag(writer, 3, value.producer_track)
        ProtoAdapter.STRING.encodeWithTag(writer, 4, value.error_code)
        writer.writeBytes(value.unknownFields)
      }

      // This mirrors the forward encode: the unknown bytes come first, then tags 4 down to 1,
      // because the reverse writer places each write in front of the previous one.
      public override fun encode(writer: ReverseProtoWriter, value: ConsumerState): Unit {
        writer.writeBytes(value.unknownFields)
        ProtoAdapter.STRING.encodeWithTag(writer, 4, value.error_code)
        if (value.producer_track != null) ProducerTrack.ADAPTER.encodeWithTag(writer, 3, value.producer_track)
        if (value.producer_state != null) ProducerState.ADAPTER.encodeWithTag(writer, 2, value.producer_state)
        if (value.consumer_id != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.consumer_id)
      }

      public override fun decode(reader: ProtoReader): ConsumerState {
        var consumer_id: String = ""
        var producer_state: ProducerState? = null
        var producer_track: ProducerTrack? = null
        var error_code: String? = null
        // When a nested message tag repeats, it is decoded afresh and replaces the earlier value
        // rather than merging with it.
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            1 -> consumer_id = ProtoAdapter.STRING.decode(reader)
            2 -> producer_state = ProducerState.ADAPTER.decode(reader)
            3 -> producer_track = ProducerTrack.ADAPTER.decode(reader)
            4 -> error_code = ProtoAdapter.STRING.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        return ConsumerState(
          consumer_id = consumer_id,
          producer_state = producer_state,
          producer_track = producer_track,
          error_code = error_code,
          unknownFields = unknownFields
        )
      }

      // Unlike the flat messages, redaction reaches into the nested messages through their
      // adapters' redact, so what they hide is decided there. consumer_id and error_code are
      // copied unchanged.
      public override fun redact(value: ConsumerState): ConsumerState =
          ConsumerState(
        consumer_id = value.consumer_id,
        producer_state = value.producer_state?.let(ProducerState.ADAPTER::redact),
        producer_track = value.producer_track?.let(ProducerTrack.ADAPTER::redact),
        error_code = value.error_code,
        unknownFields = ByteString.EMPTY
      )
    }

    private const val serialVersionUID: Long = 0L
  }
}
