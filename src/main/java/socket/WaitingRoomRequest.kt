/*
 * Defines a proto3 message of six string fields with tags 1 to 6, together with its Wire
 * ProtoAdapter, which decodes, encodes forward and in reverse, sizes and redacts it. peerId,
 * userId and displayName default to "" and are skipped on encode when empty. picture,
 * customParticipantId and presetName are nullable and are left out when null. Unknown tags are
 * kept in unknownFields and written after the known fields, so a decode and encode round trip
 * keeps them. Builders are not supported.
 */
package socket

import com.squareup.wire.ReverseProtoWriter
import com.squareup.wire.Syntax
import okio.ByteString
import com.squareup.wire.internal.sanitize

class WaitingRoomRequest(
    val peerId: String,
    val userId: String,
    val displayName: String,
    val picture: String?,
    val customParticipantId: String?,
    val presetName: String?,
    unknownFields: ByteString = ByteString.EMPTY
) : com.squareup.wire.Message<WaitingRoomRequest, Nothing>(ADAPTER, unknownFields) {
  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is WaitingRoomRequest) return false
    // unknownFields is compared before any field, so messages with equal fields but different unknown
    // fields are unequal.
    if (unknownFields != other.unknownFields) return false
    if (peerId != other.peerId) return false
    if (userId != other.userId) return false
    if (displayName != other.displayName) return false
    if (picture != other.picture) return false
    if (customParticipantId != other.customParticipantId) return false
    if (presetName != other.presetName) return false
    return true
  }

  override fun hashCode(): Int {
    // The hash is kept in hashCode and computed only while it is 0, so a message whose hash comes out as 0
    // is recomputed on every call.
    var result = super.hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      // Each step multiplies by 37 and adds the next field's hash, with a null field counting as
      // 0. For example, if unknownFields hashes to 0 and peerId hashes to 1, the result is 0*37+1
      // = 1 before userId is added.
      result = result * 37 + peerId.hashCode()
      result = result * 37 + userId.hashCode()
      result = result * 37 + displayName.hashCode()
      result = result * 37 + (picture?.hashCode() ?: 0)
      result = result * 37 + (customParticipantId?.hashCode() ?: 0)
      result = result * 37 + (presetName?.hashCode() ?: 0)
      super.hashCode = result
    }
    return result
  }

  /**
   * This always throws, so copies have to be made through the constructor.
   */
  override fun newBuilder(): Nothing =
      throw AssertionError("Builders are deprecated and only available in proto2 syntax!")

  override fun toString(): String {
    val result = mutableListOf<String>()
    // The three non-null fields always appear, and the nullable ones appear only when set. For
    // example, ids "a", "b", "c" with all nullables null give WaitingRoomRequest{peer_id=a,
    // user_id=b, display_name=c}.
    result += """peer_id=${sanitize(peerId)}"""
    result += """user_id=${sanitize(userId)}"""
    result += """display_name=${sanitize(displayName)}"""
    if (picture != null) result += """picture=${sanitize(picture)}"""
    if (customParticipantId != null) result += """custom_participant_id=${sanitize(customParticipantId)}"""
    if (presetName != null) result += """preset_name=${sanitize(presetName)}"""
    return result.joinToString(prefix = "WaitingRoomRequest{", separator = ", ", postfix = "}")
  }

  companion object {
    @JvmField
    val ADAPTER: com.squareup.wire.ProtoAdapter<WaitingRoomRequest> = object :
        com.squareup.wire.ProtoAdapter<WaitingRoomRequest>(
        com.squareup.wire.FieldEncoding.LENGTH_DELIMITED,
        WaitingRoomRequest::class,
        "type.googleapis.com/socket.room.WaitingRoomRequest",
        Syntax.PROTO_3,
        null,
        "socket/room.proto") {
      override fun decode(reader: com.squareup.wire.ProtoReader): WaitingRoomRequest {
        // These start values are what an absent field decodes to: an empty string for the three
        // plain fields and null for the nullable ones.
        var peerId: String = ""
        var userId: String = ""
        var displayName: String = ""
        var picture: String? = null
        var customParticipantId: String? = null
        var presetName: String? = null
        // endMessageAndGetUnknownFields needs the token returned here to close this message and
        // collect the fields it skipped.
        val token = reader.beginMessage()
        while (true) {
          val tag = reader.nextTag()
          // -1 marks the end of the message
          if (tag == -1) break
          // If a tag repeats, the later value overwrites the earlier one, so the last occurrence
          // wins.
          when (tag) {
            1 -> peerId = com.squareup.wire.ProtoAdapter.STRING.decode(reader)
            2 -> userId = com.squareup.wire.ProtoAdapter.STRING.decode(reader)
            3 -> displayName = com.squareup.wire.ProtoAdapter.STRING.decode(reader)
            4 -> picture = com.squareup.wire.ProtoAdapter.STRING.decode(reader)
            5 -> customParticipantId = com.squareup.wire.ProtoAdapter.STRING.decode(reader)
            6 -> presetName = com.squareup.wire.ProtoAdapter.STRING.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        val unknownFields = reader.endMessageAndGetUnknownFields(token)
        return WaitingRoomRequest(
            peerId = peerId,
            userId = userId,
            displayName = displayName,
            picture = picture,
            customParticipantId = customParticipantId,
            presetName = presetName,
            unknownFields = unknownFields
        )
      }

      override fun encode(writer: com.squareup.wire.ProtoWriter, value: WaitingRoomRequest) {
        // An empty string is not written, so it decodes back to the same "" default.
        if (value.peerId != "") com.squareup.wire.ProtoAdapter.STRING.encodeWithTag(writer, 1, value.peerId)
        if (value.userId != "") com.squareup.wire.ProtoAdapter.STRING.encodeWithTag(writer, 2, value.userId)
        if (value.displayName != "") com.squareup.wire.ProtoAdapter.STRING.encodeWithTag(writer, 3, value.displayName)
        // A null value writes nothing, but an empty non-null picture is still written as a tag
        // with zero length.
        com.squareup.wire.ProtoAdapter.STRING.encodeWithTag(writer, 4, value.picture)
        com.squareup.wire.ProtoAdapter.STRING.encodeWithTag(writer, 5, value.customParticipantId)
        com.squareup.wire.ProtoAdapter.STRING.encodeWithTag(writer, 6, value.presetName)
        writer.writeBytes(value.unknownFields)
      }

      override fun encode(writer: ReverseProtoWriter, value: WaitingRoomRequest) {
        // The reverse writer is filled back to front, so the unknown fields go first and tags descend from 6 to
        // 1. This gives the same byte order as the forward encoder.
        writer.writeBytes(value.unknownFields)
        com.squareup.wire.ProtoAdapter.STRING.encodeWithTag(writer, 6, value.presetName)
        com.squareup.wire.ProtoAdapter.STRING.encodeWithTag(writer, 5, value.customParticipantId)
        com.squareup.wire.ProtoAdapter.STRING.encodeWithTag(writer, 4, value.picture)
        if (value.displayName != "") com.squareup.wire.ProtoAdapter.STRING.encodeWithTag(writer, 3, value.displayName)
        if (value.userId != "") com.squareup.wire.ProtoAdapter.STRING.encodeWithTag(writer, 2, value.userId)
        if (value.peerId != "") com.squareup.wire.ProtoAdapter.STRING.encodeWithTag(writer, 1, value.peerId)
      }

      // The copy keeps all six fields and drops only unknownFields, which fall back to
      // ByteString.EMPTY.
      override fun redact(value: WaitingRoomRequest): WaitingRoomRequest =
          WaitingRoomRequest(value.peerId, value.userId, value.displayName, value.picture, value.customParticipantId, value.presetName)

      // The size must match the bytes that encode writes. For peerId "ab" with every other field
      // empty or null, it is 1 tag byte + 1 length byte + 2 = 4.
      override fun encodedSize(value: WaitingRoomRequest): Int {
        var size = value.unknownFields.size
        if (value.peerId != "") size += com.squareup.wire.ProtoAdapter.STRING.encodedSizeWithTag(1, value.peerId)
        if (value.userId != "") size += com.squareup.wire.ProtoAdapter.STRING.encodedSizeWithTag(2, value.userId)
        if (value.displayName != "") size += com.squareup.wire.ProtoAdapter.STRING.encodedSizeWithTag(3, value.displayName)
        size += com.squareup.wire.ProtoAdapter.STRING.encodedSizeWithTag(4, value.picture)
        size += com.squareup.wire.ProtoAdapter.STRING.encodedSizeWithTag(5, value.customParticipantId)
        size += com.squareup.wire.ProtoAdapter.STRING.encodedSizeWithTag(6, value.presetName)
        return size
      }
    }

    /**
     * This fixes the Java serialization version for the Serializable Wire Message base class.
     */
    private const val serialVersionUID: Long = 0L
  }
}
