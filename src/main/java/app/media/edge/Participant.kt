/*
 * Converts a room peer to and from proto3 wire bytes through its ADAPTER. encode and encodedSize
 * walk fields 1 to 4 in the same order, so the computed size matches the bytes written. decode
 * rebuilds a Participant from tags in any order and keeps the tags it does not know as
 * unknownFields.
 */
package app.media.edge

import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.Syntax.PROTO_3
import media.ProducerState
import okio.ByteString

/**
 * A peer of the media room (media/client_edge.proto), as a peer-join broadcast or a completed join
 * carries it: peer id (1), name (2), picture (3) and the producers it has (4).
 */
class Participant(
  val id: String = "",
  val name: String = "",
  val picture: String? = null,
  val media: List<ProducerState> = emptyList(),
  unknownFields: ByteString = ByteString.EMPTY
) : Message<Participant, Nothing>(ADAPTER, unknownFields) {
  /**
   * Proto3 messages have no builder, so this call always throws; construct a Participant directly
   * instead.
   */
  public override fun newBuilder(): Nothing = throw
      AssertionError("Builders are deprecated and only available in proto2 syntax!")

  public companion object {
    @JvmField
    public val ADAPTER: ProtoAdapter<Participant> = object : ProtoAdapter<Participant>(
      FieldEncoding.LENGTH_DELIMITED,
      Participant::class,
      "type.googleapis.com/media.edge.Participant",
      PROTO_3,
      null,
      "media/client_edge.proto"
    ) {
      // This must add up exactly what encode writes. A null picture adds nothing, but id and name
      // are counted even when they are empty, and field 4 counts one tagged entry per producer.
      public override fun encodedSize(`value`: Participant): Int = value.unknownFields.size +
          STRING.encodedSizeWithTag(1, value.id) + STRING.encodedSizeWithTag(2, value.name) +
          STRING.encodedSizeWithTag(3, value.picture) + ProducerState.ADAPTER.asRepeated().encodedSizeWithTag(4, value.media)

      public override fun encode(writer: ProtoWriter, `value`: Participant) {
        STRING.encodeWithTag(writer, 1, value.id)
        STRING.encodeWithTag(writer, 2, value.name)
        STRING.encodeWithTag(writer, 3, value.picture)
        ProducerState.ADAPTER.asRepeated().encodeWithTag(writer, 4, value.media)
        writer.writeBytes(value.unknownFields)
      }

      public override fun decode(reader: ProtoReader): Participant {
        var id = ""
        var name = ""
        var picture: String? = null
        val media = mutableListOf<ProducerState>()
        // forEachTag returns the bytes of every tag not handled here. If tag 1, 2 or 3 repeats,
        // the last value wins, while each tag 4 appends one producer, so two such entries decode
        // into a list of two.
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            1 -> id = STRING.decode(reader)
            2 -> name = STRING.decode(reader)
            3 -> picture = STRING.decode(reader)
            4 -> media.add(ProducerState.ADAPTER.decode(reader))
            else -> reader.readUnknownField(tag)
          }
        }
        return Participant(id, name, picture, media, unknownFields)
      }

      // The copy keeps every field but drops unknownFields, which fall back to the empty default.
      public override fun redact(`value`: Participant): Participant = Participant(value.id, value.name, value.picture, value.media)
    }
  }
}
