/*
 * Holds the recipient list (field 1, repeated), a message type (field 2) and content text (field
 * 3), with the adapter that encodes them as protobuf. As in proto3, a type of 0 and empty content
 * are left off the wire and come back as those same defaults on decoding, so a reader cannot tell
 * them from absent fields. encodedSize and both encoders test the same conditions so the computed
 * size matches the bytes written.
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

/** Sends a chat message of the given type to the listed peers only. */
class SendToPeersRequest(
  val recipients: List<String> = emptyList(),
  val type: Int = 0,
  val content: String = "",
  unknownFields: ByteString = ByteString.EMPTY
) : Message<SendToPeersRequest, Nothing>(ADAPTER, unknownFields) {
  override fun newBuilder(): Nothing = throw AssertionError("Builders are deprecated and only available in proto2 syntax!")

  companion object {
    @JvmField
    val ADAPTER: ProtoAdapter<SendToPeersRequest> = object : ProtoAdapter<SendToPeersRequest>(
      FieldEncoding.LENGTH_DELIMITED, SendToPeersRequest::class, "type.googleapis.com/chat.SendToPeersRequest", PROTO_3, null, "chat/chat.proto"
    ) {
      override fun encodedSize(`value`: SendToPeersRequest): Int {
        var size = value.unknownFields.size
        // Each recipient is its own tagged string, and an empty list adds nothing. For recipients
        // ["a", "b"], type 0 and content "hi", three fields are counted: two of tag 1 and one of
        // tag 3.
        size += ProtoAdapter.STRING.asRepeated().encodedSizeWithTag(1, value.recipients)
        if (value.type != 0) size += ProtoAdapter.INT32.encodedSizeWithTag(2, value.type)
        if (value.content != "") size += ProtoAdapter.STRING.encodedSizeWithTag(3, value.content)
        return size
      }

      override fun encode(writer: ProtoWriter, `value`: SendToPeersRequest) {
        ProtoAdapter.STRING.asRepeated().encodeWithTag(writer, 1, value.recipients)
        if (value.type != 0) ProtoAdapter.INT32.encodeWithTag(writer, 2, value.type)
        if (value.content != "") ProtoAdapter.STRING.encodeWithTag(writer, 3, value.content)
        writer.writeBytes(value.unknownFields)
      }

      override fun encode(writer: ReverseProtoWriter, `value`: SendToPeersRequest) {
        writer.writeBytes(value.unknownFields)
        // Written as 3, then 2, then 1, because this writer fills from the end; the bytes come out
        // in tag order, like the forward encoder's.
        if (value.content != "") ProtoAdapter.STRING.encodeWithTag(writer, 3, value.content)
        if (value.type != 0) ProtoAdapter.INT32.encodeWithTag(writer, 2, value.type)
        ProtoAdapter.STRING.asRepeated().encodeWithTag(writer, 1, value.recipients)
      }

      override fun decode(reader: ProtoReader): SendToPeersRequest {
        val recipients = mutableListOf<String>()
        var type: Int = 0
        var content: String = ""
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            // Each field-1 occurrence is appended, keeping order and duplicates.
            1 -> recipients.add(ProtoAdapter.STRING.decode(reader))
            2 -> type = ProtoAdapter.INT32.decode(reader)
            3 -> content = ProtoAdapter.STRING.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        return SendToPeersRequest(recipients = recipients, type = type, content = content, unknownFields = unknownFields)
      }

      override fun redact(`value`: SendToPeersRequest): SendToPeersRequest = SendToPeersRequest(recipients = value.recipients, type = value.type, content = value.content)
    }
  }
}
