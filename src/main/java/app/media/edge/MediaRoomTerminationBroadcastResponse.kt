/*
 * Carries a single reason string as a proto3 Wire message, with the adapter that converts it to
 * and from the wire format. Unlike the request types beside it, its constructor declares no
 * defaults. Every caller, including decode and redact, must therefore pass both the reason and the
 * unknown bytes explicitly. The adapter writes field 1 only for a non-empty reason. Decode
 * rebuilds the object from whatever tag 1 held, plus any unrecognised tags.
 */
package app.media.edge

import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.ReverseProtoWriter
import com.squareup.wire.Syntax.PROTO_3
import com.squareup.wire.`internal`.sanitize
import okio.ByteString

class MediaRoomTerminationBroadcastResponse(
  val reason: String,
  unknownFields: ByteString
) : Message<MediaRoomTerminationBroadcastResponse, Nothing>(ADAPTER, unknownFields) {
  public override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is MediaRoomTerminationBroadcastResponse) return false
    if (unknownFields != other.unknownFields) return false
    return reason == other.reason
  }

  public override fun hashCode(): Int {
    var result = super.hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      result = result * 37 + reason.hashCode()
      super.hashCode = result
    }
    return result
  }

  public override fun toString(): String {
    val result = mutableListOf<String>()
    result += """reason=${sanitize(reason)}"""
    // The result always has the form MediaRoomTerminationBroadcastResponse{reason=...}, because
    // reason is non-null and is added unconditionally, even when it is empty.
    return result.joinToString(prefix =
        "MediaRoomTerminationBroadcastResponse{", separator = ", ", postfix = "}")
  }

  /**
   * Builders are unavailable here, so a changed copy has to be made by calling the constructor
   * with both arguments.
   */
  public override fun newBuilder(): Nothing = throw
      AssertionError("Builders are deprecated and only available in proto2 syntax!")

  public companion object {
    @JvmField
    public val ADAPTER: ProtoAdapter<MediaRoomTerminationBroadcastResponse> = object :
        ProtoAdapter<MediaRoomTerminationBroadcastResponse>(
      FieldEncoding.LENGTH_DELIMITED, 
      MediaRoomTerminationBroadcastResponse::class, 
      "type.googleapis.com/media.edge.MediaRoomTerminationBroadcastResponse", 
      PROTO_3, 
      null, 
      "media/client_edge.proto"
    ) {
      public override fun encodedSize(`value`: MediaRoomTerminationBroadcastResponse): Int {
        var size = value.unknownFields.size
        if (value.reason != "")
            size += ProtoAdapter.STRING.encodedSizeWithTag(1, value.reason)
        return size
      }

      public override fun encode(writer: ProtoWriter,
          `value`: MediaRoomTerminationBroadcastResponse) {
        if (value.reason != "")
            ProtoAdapter.STRING.encodeWithTag(writer, 1, value.reason)
        // Unknown bytes are appended after the known field so that fields this adapter does not
        // understand are passed on unchanged.
        writer.writeBytes(value.unknownFields)
      }

      public override fun encode(writer: ReverseProtoWriter,
          `value`: MediaRoomTerminationBroadcastResponse) {
        writer.writeBytes(value.unknownFields)
        if (value.reason != "")
            ProtoAdapter.STRING.encodeWithTag(writer, 1, value.reason)
      }

      public override fun decode(reader: ProtoReader): MediaRoomTerminationBroadcastResponse {
        // Starting from the empty string means that an absent tag 1 yields the proto3 default
        // rather than null, which matches the non-null property type.
        var reason: String = ""
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            1 -> reason = ProtoAdapter.STRING.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        return MediaRoomTerminationBroadcastResponse(
          reason = reason,
          unknownFields = unknownFields
        )
      }

      public override fun redact(`value`: MediaRoomTerminationBroadcastResponse):
          MediaRoomTerminationBroadcastResponse = MediaRoomTerminationBroadcastResponse(
        reason = value.reason,
        unknownFields = ByteString.EMPTY
      )
    }

    private const val serialVersionUID: Long = 0L
  }
}
