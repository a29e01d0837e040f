/*
 * Encodes each EventType as one string and decodes it back, both through wireName, so the two
 * directions always agree.
 */
package callstats.events

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/** Call-stats event names on the wire are camel case: AUDIO_ON is "audioOn". */
internal object EventTypeSerializer : KSerializer<EventType> {
    override val descriptor: SerialDescriptor =
        PrimitiveSerialDescriptor("callstats.events.EventType", PrimitiveKind.STRING)

    /**
     * Lowercases the name, splits it on underscores and capitalises every part after the first:
     * AUDIO_ON gives audio and on, then audioOn.
     */
    private fun wireName(type: EventType): String =
        type.name.lowercase().split('_').let { parts ->
            parts.first() + parts.drop(1).joinToString("") { it.replaceFirstChar(Char::uppercase) }
        }

    override fun serialize(encoder: Encoder, value: EventType) = encoder.encodeString(wireName(value))

    override fun deserialize(decoder: Decoder): EventType {
        val name = decoder.decodeString()
        // Scans all entries on each call; a name that matches none makes first throw
        // NoSuchElementException.
        return EventType.entries.first { wireName(it) == name }
    }
}
