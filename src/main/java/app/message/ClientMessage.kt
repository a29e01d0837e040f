/*
 * Holds one room-socket frame envelope as an immutable Wire proto3 message and turns it into bytes
 * and back through the companion ADAPTER. encodedSize sizes a frame before either encode writes
 * it, and decode keeps unknown tags so that re-encoding writes them back. equals and hashCode
 * cover all three fields plus those unknown bytes.
 */
package app.message

import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.ReverseProtoWriter
import com.squareup.wire.Syntax.PROTO_3
import com.squareup.wire.`internal`.sanitize
import okio.ByteString

/**
 * Envelope of every binary frame on the room socket: the event number (1), the id that pairs a
 * request with its reply (2) and the event's own encoded message (3).
 */
class ClientMessage(
  val event: Int = 0,
  val messageId: String? = null,
  val payload: ByteString? = null,
  unknownFields: ByteString = ByteString.EMPTY,
) : Message<ClientMessage, Nothing>(ADAPTER, unknownFields) {
  /**
   * Proto3 messages here have no builder, so copies are made through the constructor.
   */
  override fun newBuilder(): Nothing =
      throw AssertionError("Builders are deprecated and only available in proto2 syntax!")

  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is ClientMessage) return false
    return unknownFields == other.unknownFields && event == other.event &&
        messageId == other.messageId && payload == other.payload
  }

  override fun hashCode(): Int {
    // The base class caches the hash, with 0 meaning not yet computed, so a message whose hash
    // really is 0 is recomputed each call.
    var result = super.hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      result = result * 37 + event.hashCode()
      result = result * 37 + (messageId?.hashCode() ?: 0)
      result = result * 37 + (payload?.hashCode() ?: 0)
      super.hashCode = result
    }
    return result
  }

  override fun toString(): String {
    val result = mutableListOf<String>()
    result += "event=$event"
    // sanitize escapes characters such as commas and braces in the id so they don't blur the field
    // separators.
    if (messageId != null) result += "id=${sanitize(messageId)}"
    if (payload != null) result += "payload=$payload"
    return result.joinToString(prefix = "ClientMessage{", separator = ", ", postfix = "}")
  }

  companion object {
    @JvmField
    val ADAPTER: ProtoAdapter<ClientMessage> = object : ProtoAdapter<ClientMessage>(
      FieldEncoding.LENGTH_DELIMITED,
      ClientMessage::class,
      "type.googleapis.com/socket.ClientMessage",
      PROTO_3,
      null,
      "socket/message.proto"
    ) {
      override fun encodedSize(value: ClientMessage): Int {
        var size = value.unknownFields.size
        // Proto3 leaves an event of 0 off the wire, so it adds no bytes; the tagged STRING and
        // BYTES sizes are 0 for a null id or payload.
        if (value.event != 0) size += ProtoAdapter.INT32.encodedSizeWithTag(1, value.event)
        size += ProtoAdapter.STRING.encodedSizeWithTag(2, value.messageId)
        size += ProtoAdapter.BYTES.encodedSizeWithTag(3, value.payload)
        return size
      }

      override fun encode(writer: ProtoWriter, value: ClientMessage) {
        if (value.event != 0) ProtoAdapter.INT32.encodeWithTag(writer, 1, value.event)
        ProtoAdapter.STRING.encodeWithTag(writer, 2, value.messageId)
        ProtoAdapter.BYTES.encodeWithTag(writer, 3, value.payload)
        writer.writeBytes(value.unknownFields)
      }

      // The reverse writer fills its buffer from the end, so fields go in opposite order, ending
      // with the same bytes as the forward encode.
      override fun encode(writer: ReverseProtoWriter, value: ClientMessage) {
        writer.writeBytes(value.unknownFields)
        ProtoAdapter.BYTES.encodeWithTag(writer, 3, value.payload)
        ProtoAdapter.STRING.encodeWithTag(writer, 2, value.messageId)
        if (value.event != 0) ProtoAdapter.INT32.encodeWithTag(writer, 1, value.event)
      }

      override fun decode(reader: ProtoReader): ClientMessage {
        // Starts from proto3 defaults, so a missing field decodes to event 0 or a null id or
        // payload; a repeated tag keeps its last value.
        var event = 0
        var messageId: String? = null
        var payload: ByteString? = null
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            1 -> event = ProtoAdapter.INT32.decode(reader)
            2 -> messageId = ProtoAdapter.STRING.decode(reader)
            3 -> payload = ProtoAdapter.BYTES.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        return ClientMessage(event, messageId, payload, unknownFields)
      }

      // Redacting only drops the unknown fields; event, id and payload stay as they are.
      override fun redact(value: ClientMessage): ClientMessage =
          ClientMessage(value.event, value.messageId, value.payload, ByteString.EMPTY)
    }
  }
}
