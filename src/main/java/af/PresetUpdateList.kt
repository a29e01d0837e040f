/*
 * Encodes and decodes the preset-update socket message with Wire in proto3 form: a list of
 * PresetUpdate entries, each with an id and a nested ChatPatch, PublicChatPatch and ChatFlags
 * chain. Each type's companion ADAPTER writes its fields in tag order and then its unknownFields.
 * encodedSize computes the same byte count that encode writes. decode collects fields by tag and
 * keeps unrecognised ones, so they are written back unchanged. Instances are made through
 * constructors only.
 */
package af

import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.Syntax.PROTO_3
import okio.ByteString

/**
 * Payload of the room socket's UPDATE_USER_PRESET event: one patch per participant (by custom id).
 * Each level of a patch is null when the server leaves it out, and so is each chat flag.
 */
class PresetUpdateList(
  val value: List<PresetUpdate> = emptyList(),
  unknownFields: ByteString = ByteString.EMPTY
) : Message<PresetUpdateList, Nothing>(ADAPTER, unknownFields) {
  /**
   * These proto3 messages have no builders, so any call throws; create or copy instances with the
   * constructor instead.
   */
  public override fun newBuilder(): Nothing = throw
      AssertionError("Builders are deprecated and only available in proto2 syntax!")

  class PresetUpdate(
    val id: String = "",
    val chat: ChatPatch? = null,
    unknownFields: ByteString = ByteString.EMPTY
  ) : Message<PresetUpdate, Nothing>(ADAPTER, unknownFields) {
    public override fun newBuilder(): Nothing = throw AssertionError("Builders are deprecated!")

    public companion object {
      // @JvmField exposes ADAPTER as a static field, so Java code can reach it without a companion
      // accessor.
      @JvmField
      public val ADAPTER: ProtoAdapter<PresetUpdate> = object : ProtoAdapter<PresetUpdate>(
        FieldEncoding.LENGTH_DELIMITED, PresetUpdate::class, "type.googleapis.com/socket.PresetUpdate",
        PROTO_3, null, "socket/preset.proto"
      ) {
        public override fun encodedSize(`value`: PresetUpdate): Int {
          // Wire counts a null message field as zero bytes, so an absent chat adds nothing, just
          // as encode skips it.
          var size = value.unknownFields.size + ChatPatch.ADAPTER.encodedSizeWithTag(2, value.chat)
          // The empty string is proto3's default and is left off the wire; encode applies the same
          // test, so the size and the output agree.
          if (value.id != "") size += ProtoAdapter.STRING.encodedSizeWithTag(1, value.id)
          return size
        }

        public override fun encode(writer: ProtoWriter, `value`: PresetUpdate) {
          if (value.id != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.id)
          ChatPatch.ADAPTER.encodeWithTag(writer, 2, value.chat)
          // Unknown fields go last, after the known tags, so a decoded message re-encodes with its
          // unrecognised fields intact.
          writer.writeBytes(value.unknownFields)
        }

        public override fun decode(reader: ProtoReader): PresetUpdate {
          var id = ""
          var chat: ChatPatch? = null
          // forEachTag reads each field until the message ends and returns the skipped unknown
          // fields as bytes.
          val unknownFields = reader.forEachTag { tag ->
            when (tag) {
              1 -> id = ProtoAdapter.STRING.decode(reader)
              // If tag 2 appears more than once, the last decoded patch replaces the earlier ones.
              2 -> chat = ChatPatch.ADAPTER.decode(reader)
              else -> reader.readUnknownField(tag)
            }
          }
          return PresetUpdate(id, chat, unknownFields)
        }

        // Redaction drops only unknownFields; no field here is marked for redaction.
        public override fun redact(`value`: PresetUpdate) = PresetUpdate(value.id, value.chat)
      }
    }
  }

  class ChatPatch(
    val publicChat: PublicChatPatch? = null,
    unknownFields: ByteString = ByteString.EMPTY
  ) : Message<ChatPatch, Nothing>(ADAPTER, unknownFields) {
    public override fun newBuilder(): Nothing = throw AssertionError("Builders are deprecated!")

    override fun toString(): String = "ChatPatch{public_chat=$publicChat}"

    public companion object {
      @JvmField
      public val ADAPTER: ProtoAdapter<ChatPatch> = object : ProtoAdapter<ChatPatch>(
        FieldEncoding.LENGTH_DELIMITED, ChatPatch::class, "type.googleapis.com/socket.ChatPatch",
        PROTO_3, null, "socket/preset.proto"
      ) {
        public override fun encodedSize(`value`: ChatPatch): Int =
            value.unknownFields.size + PublicChatPatch.ADAPTER.encodedSizeWithTag(1, value.publicChat)

        public override fun encode(writer: ProtoWriter, `value`: ChatPatch) {
          // A null publicChat writes nothing, so a patch without one encodes to its unknown fields
          // alone.
          PublicChatPatch.ADAPTER.encodeWithTag(writer, 1, value.publicChat)
          writer.writeBytes(value.unknownFields)
        }

        public override fun decode(reader: ProtoReader): ChatPatch {
          var publicChat: PublicChatPatch? = null
          val unknownFields = reader.forEachTag { tag ->
            when (tag) {
              1 -> publicChat = PublicChatPatch.ADAPTER.decode(reader)
              else -> reader.readUnknownField(tag)
            }
          }
          return ChatPatch(publicChat, unknownFields)
        }

        public override fun redact(`value`: ChatPatch) = ChatPatch(value.publicChat)
      }
    }
  }

  class PublicChatPatch(
    val flags: ChatFlags? = null,
    unknownFields: ByteString = ByteString.EMPTY
  ) : Message<PublicChatPatch, Nothing>(ADAPTER, unknownFields) {
    public override fun newBuilder(): Nothing = throw AssertionError("Builders are deprecated!")

    override fun toString(): String = "PublicChatPatch{flags=$flags}"

    public companion object {
      @JvmField
      public val ADAPTER: ProtoAdapter<PublicChatPatch> = object : ProtoAdapter<PublicChatPatch>(
        FieldEncoding.LENGTH_DELIMITED, PublicChatPatch::class, "type.googleapis.com/socket.PublicChatPatch",
        PROTO_3, null, "socket/preset.proto"
      ) {
        public override fun encodedSize(`value`: PublicChatPatch): Int =
            value.unknownFields.size + ChatFlags.ADAPTER.encodedSizeWithTag(1, value.flags)

        public override fun encode(writer: ProtoWriter, `value`: PublicChatPatch) {
          ChatFlags.ADAPTER.encodeWithTag(writer, 1, value.flags)
          writer.writeBytes(value.unknownFields)
        }

        public override fun decode(reader: ProtoReader): PublicChatPatch {
          var flags: ChatFlags? = null
          val unknownFields = reader.forEachTag { tag ->
            when (tag) {
              1 -> flags = ChatFlags.ADAPTER.decode(reader)
              else -> reader.readUnknownField(tag)
            }
          }
          return PublicChatPatch(flags, unknownFields)
        }

        public override fun redact(`value`: PublicChatPatch) = PublicChatPatch(value.flags)
      }
    }
  }

  /** The public chat flags of a patch, applied as the preset's send, text and files permissions. */
  class ChatFlags(
    val chat: Boolean? = null,
    val privateChat: Boolean? = null,
    val livestream: Boolean? = null,
    unknownFields: ByteString = ByteString.EMPTY
  ) : Message<ChatFlags, Nothing>(ADAPTER, unknownFields) {
    public override fun newBuilder(): Nothing = throw AssertionError("Builders are deprecated!")

    override fun toString(): String = "ChatFlags{chat=$chat, private_chat=$privateChat, livestream=$livestream}"

    public companion object {
      @JvmField
      public val ADAPTER: ProtoAdapter<ChatFlags> = object : ProtoAdapter<ChatFlags>(
        FieldEncoding.LENGTH_DELIMITED, ChatFlags::class, "type.googleapis.com/socket.ChatFlags",
        PROTO_3, null, "socket/preset.proto"
      ) {
        // Unlike id, a present false is still written; only null is left out. For chat=false with
        // the other two null, the size is 2 bytes: one tag byte and one varint byte.
        public override fun encodedSize(`value`: ChatFlags): Int = value.unknownFields.size +
            ProtoAdapter.BOOL.encodedSizeWithTag(1, value.chat) +
            ProtoAdapter.BOOL.encodedSizeWithTag(2, value.privateChat) +
            ProtoAdapter.BOOL.encodedSizeWithTag(3, value.livestream)

        public override fun encode(writer: ProtoWriter, `value`: ChatFlags) {
          ProtoAdapter.BOOL.encodeWithTag(writer, 1, value.chat)
          ProtoAdapter.BOOL.encodeWithTag(writer, 2, value.privateChat)
          ProtoAdapter.BOOL.encodeWithTag(writer, 3, value.livestream)
          writer.writeBytes(value.unknownFields)
        }

        public override fun decode(reader: ProtoReader): ChatFlags {
          var chat: Boolean? = null
          var privateChat: Boolean? = null
          var livestream: Boolean? = null
          val unknownFields = reader.forEachTag { tag ->
            when (tag) {
              // A tag sent with false decodes to false rather than null, so each flag keeps three
              // states: null when absent, otherwise the value sent.
              1 -> chat = ProtoAdapter.BOOL.decode(reader)
              2 -> privateChat = ProtoAdapter.BOOL.decode(reader)
              3 -> livestream = ProtoAdapter.BOOL.decode(reader)
              else -> reader.readUnknownField(tag)
            }
          }
          return ChatFlags(chat, privateChat, livestream, unknownFields)
        }

        public override fun redact(`value`: ChatFlags) = ChatFlags(value.chat, value.privateChat, value.livestream)
      }
    }
  }

  /**
   * The top-level adapter reads the whole socket payload and reaches each entry's nested adapters
   * through PresetUpdate.ADAPTER.
   */
  public companion object {
    @JvmField
    public val ADAPTER: ProtoAdapter<PresetUpdateList> = object : ProtoAdapter<PresetUpdateList>(
      FieldEncoding.LENGTH_DELIMITED, PresetUpdateList::class, "type.googleapis.com/socket.PresetUpdateList",
      PROTO_3, null, "socket/preset.proto"
    ) {
      public override fun encodedSize(`value`: PresetUpdateList): Int =
          value.unknownFields.size + PresetUpdate.ADAPTER.asRepeated().encodedSizeWithTag(1, value.value)

      public override fun encode(writer: ProtoWriter, `value`: PresetUpdateList) {
        // asRepeated writes each entry as its own tag-1 field in list order; an empty list writes
        // nothing.
        PresetUpdate.ADAPTER.asRepeated().encodeWithTag(writer, 1, value.value)
        writer.writeBytes(value.unknownFields)
      }

      public override fun decode(reader: ProtoReader): PresetUpdateList {
        // Entries build up in arrival order, one per tag-1 field; a message with none decodes to
        // an empty list.
        val entries = mutableListOf<PresetUpdate>()
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            1 -> entries.add(PresetUpdate.ADAPTER.decode(reader))
            else -> reader.readUnknownField(tag)
          }
        }
        return PresetUpdateList(entries, unknownFields)
      }

      // Keeps the entries as they are and drops only this level's unknownFields.
      public override fun redact(`value`: PresetUpdateList) = PresetUpdateList(value.value)
    }
  }
}
