/*
 * Encodes and decodes a spotlight broadcast with the Wire proto3 adapter in the companion: a
 * string type as field 1 and raw payload bytes as field 2, each left out at its default. The
 * adapter has two encoders, one for the forward ProtoWriter and one for the ReverseProtoWriter,
 * and both must produce the same bytes. Decode reads either output back, and redact drops only the
 * unknown fields.
 */
package socket

import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.ReverseProtoWriter
import com.squareup.wire.Syntax.PROTO_3
import okio.ByteString

/**
 * A room broadcast as the spotlight reads it: a [type] ("spotlight") and its JSON [payload].
 * Fields at their proto3 default are not written.
 */
class SpotlightMessage(
  val type: String = "",
  val payload: ByteString = ByteString.EMPTY,
  unknownFields: ByteString = ByteString.EMPTY
) : Message<SpotlightMessage, Nothing>(ADAPTER, unknownFields) {
  public override fun newBuilder(): Nothing = throw
      AssertionError("Builders are deprecated and only available in proto2 syntax!")

  public companion object {
    @JvmField
    public val ADAPTER: ProtoAdapter<SpotlightMessage> = object : ProtoAdapter<SpotlightMessage>(
      FieldEncoding.LENGTH_DELIMITED,
      SpotlightMessage::class,
      "type.googleapis.com/socket.SpotlightMessage",
      PROTO_3,
      null,
      "socket/room.proto"
    ) {
      public override fun encodedSize(`value`: SpotlightMessage): Int {
        var size = value.unknownFields.size
        if (value.type != "") size += ProtoAdapter.STRING.encodedSizeWithTag(1, value.type)
        // A payload of 10 bytes adds a tag byte, a length byte and the 10 bytes, 12 in all. An
        // empty payload adds 0.
        if (value.payload != ByteString.EMPTY) size += ProtoAdapter.BYTES.encodedSizeWithTag(2, value.payload)
        return size
      }

      public override fun encode(writer: ProtoWriter, `value`: SpotlightMessage) {
        if (value.type != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.type)
        if (value.payload != ByteString.EMPTY) ProtoAdapter.BYTES.encodeWithTag(writer, 2, value.payload)
        writer.writeBytes(value.unknownFields)
      }

      // The reverse writer builds its output from the end backwards, so the steps run in the
      // opposite order: unknown fields, then field 2, then field 1. The result is the forward
      // encoder's field 1, field 2, unknown fields.
      public override fun encode(writer: ReverseProtoWriter, `value`: SpotlightMessage) {
        writer.writeBytes(value.unknownFields)
        if (value.payload != ByteString.EMPTY) ProtoAdapter.BYTES.encodeWithTag(writer, 2, value.payload)
        if (value.type != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.type)
      }

      public override fun decode(reader: ProtoReader): SpotlightMessage {
        var type: String = ""
        var payload: ByteString = ByteString.EMPTY
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            1 -> type = ProtoAdapter.STRING.decode(reader)
            2 -> payload = ProtoAdapter.BYTES.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        // A missing payload stays ByteString.EMPTY, never null.
        return SpotlightMessage(type = type, payload = payload, unknownFields = unknownFields)
      }

      public override fun redact(`value`: SpotlightMessage): SpotlightMessage =
          SpotlightMessage(type = value.type, payload = value.payload, unknownFields = ByteString.EMPTY)
    }
  }
}
