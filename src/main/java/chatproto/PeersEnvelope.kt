/*
 * Holds one optional ChatMessageDto in field 1 and the adapter that reads and writes it as
 * protobuf bytes. Fields with other tags survive decoding as raw bytes and are written back after
 * field 1, so a relayed envelope keeps them.
 */
package chatproto

import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.ReverseProtoWriter
import com.squareup.wire.Syntax.PROTO_3
import okio.ByteString

/** A private chat message sent to some peers. */
class PeersEnvelope(
  val message: ChatMessageDto? = null,
  unknownFields: ByteString = ByteString.EMPTY
) : Message<PeersEnvelope, Nothing>(ADAPTER, unknownFields) {
  /**
   * Always throws; make instances with the constructor's named arguments.
   */
  override fun newBuilder(): Nothing = throw AssertionError("Builders are deprecated and only available in proto2 syntax!")

  companion object {
    @JvmField
    val ADAPTER: ProtoAdapter<PeersEnvelope> = object : ProtoAdapter<PeersEnvelope>(
      FieldEncoding.LENGTH_DELIMITED, PeersEnvelope::class, "type.googleapis.com/chat.PeersEnvelope", PROTO_3, null, "chat/chat.proto"
    ) {
      override fun encodedSize(`value`: PeersEnvelope): Int {
        var size = value.unknownFields.size
        // A null message counts zero bytes here and the encoders write nothing for it, so an empty
        // envelope is just its unknown bytes.
        size += ChatMessageDto.ADAPTER.encodedSizeWithTag(1, value.message)
        return size
      }

      override fun encode(writer: ProtoWriter, `value`: PeersEnvelope) {
        ChatMessageDto.ADAPTER.encodeWithTag(writer, 1, value.message)
        writer.writeBytes(value.unknownFields)
      }

      override fun encode(writer: ReverseProtoWriter, `value`: PeersEnvelope) {
        // The reverse writer fills from the end, so unknown bytes go in first in order to land
        // after field 1, as they do in the forward encoder.
        writer.writeBytes(value.unknownFields)
        ChatMessageDto.ADAPTER.encodeWithTag(writer, 1, value.message)
      }

      override fun decode(reader: ProtoReader): PeersEnvelope {
        var message: ChatMessageDto? = null
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            1 -> message = ChatMessageDto.ADAPTER.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        return PeersEnvelope(message = message, unknownFields = unknownFields)
      }

      override fun redact(`value`: PeersEnvelope): PeersEnvelope = PeersEnvelope(message = value.message)
    }
  }
}
