/*
 * Wraps a list of event entries as one serializable batch with a fixed serial name.
 */
package callstats.events

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.mireto.realtimekit.internal.callstats.events.EventChunk")
internal class EventChunk(val entries: List<EventEntry>)
