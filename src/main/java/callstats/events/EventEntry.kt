/*
 * Models call-statistics events as a closed family of serializable records, one subclass per event
 * kind, each pairing a timestamp with a metadata payload. Every subclass fixes its own EventType
 * constant in its body, so the kind is chosen by which class is built rather than passed in.
 * kotlinx.serialization handles the family polymorphically: the @SerialName strings identify each
 * subclass in encoded output, and EventTypeSerializer encodes the event field. Most subclasses
 * accept any EventData, while a few require a specific nested EventData type.
 */
package callstats.events

import kotlinx.datetime.Instant
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.mireto.realtimekit.internal.callstats.events.EventEntry")
internal sealed class EventEntry {
    /**
     * Declared var, so holders of an entry can reassign its time after construction; each subclass
     * takes it as its first constructor parameter.
     */
    abstract var timestamp: Instant
    /**
     * Read-only and supplied by each subclass body, never by a constructor argument, so callers
     * cannot pair a class with a mismatched kind.
     */
    abstract val event: EventType

    /**
     * Takes a general EventData payload, like most entries below; its serial name must stay
     * distinct from every sibling's or decoding cannot tell them apart.
     */
    @Serializable
    @SerialName("com.mireto.realtimekit.internal.callstats.events.EventEntry.AudioOffEntry")
    class AudioOffEntry(override var timestamp: Instant, val metaData: EventData) : EventEntry() {
        /**
         * An initialized body property, so kotlinx.serialization treats it as having a default: it
         * is optional when decoding and written only when the format encodes defaults;
         * EventTypeSerializer decides how the constant itself is written.
         */
        @Serializable(with = EventTypeSerializer::class)
        override val event = EventType.AUDIO_OFF
    }

    /**
     * Same constructor shape as AudioOffEntry; only the fixed event constant differs.
     */
    @Serializable
    @SerialName("com.mireto.realtimekit.internal.callstats.events.EventEntry.AudioOnEntry")
    class AudioOnEntry(override var timestamp: Instant, val metaData: EventData) : EventEntry() {
        @Serializable(with = EventTypeSerializer::class)
        override val event = EventType.AUDIO_ON
    }

    @Serializable
    @SerialName("com.mireto.realtimekit.internal.callstats.events.EventEntry.AudioPlaybackFailureEntry")
    class AudioPlaybackFailureEntry(
        override var timestamp: Instant, val metaData: EventData
    ) : EventEntry() {
        @Serializable(with = EventTypeSerializer::class)
        override val event = EventType.AUDIO_PLAY_FAILED
    }

    /**
     * The fixed constant is AUDIO_TRACK_MUTED, so code switching on event finds this entry under
     * that value.
     */
    @Serializable
    @SerialName("com.mireto.realtimekit.internal.callstats.events.EventEntry.AudioTrackFailureEntry")
    class AudioTrackFailureEntry(
        override var timestamp: Instant, val metaData: EventData
    ) : EventEntry() {
        @Serializable(with = EventTypeSerializer::class)
        override val event = EventType.AUDIO_TRACK_MUTED
    }

    /**
     * Narrows the payload to EventData.CallJoinData, so the compiler rejects any other metadata
     * for a join-begin entry.
     */
    @Serializable
    @SerialName("com.mireto.realtimekit.internal.callstats.events.EventEntry.CallJoinBeginEntry")
    class CallJoinBeginEntry(
        override var timestamp: Instant, val metaData: EventData.CallJoinData
    ) : EventEntry() {
        @Serializable(with = EventTypeSerializer::class)
        override val event = EventType.CALL_JOIN_BEGIN
    }

    /**
     * General payload; paired in practice with ReconnectAttemptEntry only through the event
     * constants, not through any shared state here.
     */
    @Serializable
    @SerialName("com.mireto.realtimekit.internal.callstats.events.EventEntry.DisconnectEntry")
    class DisconnectEntry(override var timestamp: Instant, val metaData: EventData) : EventEntry() {
        @Serializable(with = EventTypeSerializer::class)
        override val event = EventType.DISCONNECT
    }

    @Serializable
    @SerialName("com.mireto.realtimekit.internal.callstats.events.EventEntry.DominantSpeakerEntry")
    class DominantSpeakerEntry(
        override var timestamp: Instant, val metaData: EventData
    ) : EventEntry() {
        @Serializable(with = EventTypeSerializer::class)
        override val event = EventType.DOMINANT_SPEAKER
    }

    /**
     * General payload, tagged LEGACY_SWITCH.
     */
    @Serializable
    @SerialName("com.mireto.realtimekit.internal.callstats.events.EventEntry.LegacySwitchEntry")
    class LegacySwitchEntry(override var timestamp: Instant, val metaData: EventData) : EventEntry() {
        @Serializable(with = EventTypeSerializer::class)
        override val event = EventType.LEGACY_SWITCH
    }

    @Serializable
    @SerialName("com.mireto.realtimekit.internal.callstats.events.EventEntry.MediaPermissionEntry")
    class MediaPermissionEntry(
        override var timestamp: Instant, val metaData: EventData
    ) : EventEntry() {
        @Serializable(with = EventTypeSerializer::class)
        override val event = EventType.MEDIA_PERMISSION
    }

    /**
     * The begin entry accepts any EventData, whereas its end counterpart requires test-result
     * data.
     */
    @Serializable
    @SerialName("com.mireto.realtimekit.internal.callstats.events.EventEntry.NetworkQualityTestBeginEntry")
    class NetworkQualityTestBeginEntry(
        override var timestamp: Instant, val metaData: EventData
    ) : EventEntry() {
        @Serializable(with = EventTypeSerializer::class)
        override val event = EventType.NET_QUALITY_TEST_BEGIN
    }

    /**
     * Requires EventData.NetworkQualityTestData, so measured results can only be attached when the
     * test ends.
     */
    @Serializable
    @SerialName("com.mireto.realtimekit.internal.callstats.events.EventEntry.NetworkQualityTestEndEntry")
    class NetworkQualityTestEndEntry(
        override var timestamp: Instant, val metaData: EventData.NetworkQualityTestData
    ) : EventEntry() {
        @Serializable(with = EventTypeSerializer::class)
        override val event = EventType.NET_QUALITY_TEST_END
    }

    /**
     * Requires EventData.ParticipantRoleData for the role change being recorded.
     */
    @Serializable
    @SerialName("com.mireto.realtimekit.internal.callstats.events.EventEntry.ParticipantRoleToggleEntry")
    class ParticipantRoleToggleEntry(
        override var timestamp: Instant, val metaData: EventData.ParticipantRoleData
    ) : EventEntry() {
        @Serializable(with = EventTypeSerializer::class)
        override val event = EventType.PARTICIPANT_ROLE
    }

    /**
     * Requires EventData.PingStatsData; every other shape is rejected at compile time.
     */
    @Serializable
    @SerialName("com.mireto.realtimekit.internal.callstats.events.EventEntry.PingStatsEntry")
    class PingStatsEntry(override var timestamp: Instant, val metaData: EventData.PingStatsData) : EventEntry() {
        @Serializable(with = EventTypeSerializer::class)
        override val event = EventType.PING_STAT
    }

    /**
     * Begin entry with a general payload; results arrive only in PreCallTestCompleteEntry.
     */
    @Serializable
    @SerialName("com.mireto.realtimekit.internal.callstats.events.EventEntry.PreCallTestBeginEntry")
    class PreCallTestBeginEntry(
        override var timestamp: Instant, val metaData: EventData
    ) : EventEntry() {
        @Serializable(with = EventTypeSerializer::class)
        override val event = EventType.PRECALL_TEST_BEGIN
    }

    /**
     * Requires EventData.PreCallTestData, mirroring the network-test end entry.
     */
    @Serializable
    @SerialName("com.mireto.realtimekit.internal.callstats.events.EventEntry.PreCallTestCompleteEntry")
    class PreCallTestCompleteEntry(
        override var timestamp: Instant, val metaData: EventData.PreCallTestData
    ) : EventEntry() {
        @Serializable(with = EventTypeSerializer::class)
        override val event = EventType.PRECALL_TEST_COMPLETE
    }

    /**
     * General payload, tagged RECONNECT_ATTEMPT.
     */
    @Serializable
    @SerialName("com.mireto.realtimekit.internal.callstats.events.EventEntry.ReconnectAttemptEntry")
    class ReconnectAttemptEntry(
        override var timestamp: Instant, val metaData: EventData
    ) : EventEntry() {
        @Serializable(with = EventTypeSerializer::class)
        override val event = EventType.RECONNECT_ATTEMPT
    }

    /**
     * First of three screen-share entries (requested, started, stopped), each a separate class
     * with its own constant so the stages stay distinguishable after decoding.
     */
    @Serializable
    @SerialName("com.mireto.realtimekit.internal.callstats.events.EventEntry.ScreenShareRequestedEntry")
    class ScreenShareRequestedEntry(
        override var timestamp: Instant, val metaData: EventData
    ) : EventEntry() {
        @Serializable(with = EventTypeSerializer::class)
        override val event = EventType.SCREENSHARE_START_REQUESTED
    }

    @Serializable
    @SerialName("com.mireto.realtimekit.internal.callstats.events.EventEntry.ScreenShareStartedEntry")
    class ScreenShareStartedEntry(
        override var timestamp: Instant, val metaData: EventData
    ) : EventEntry() {
        @Serializable(with = EventTypeSerializer::class)
        override val event = EventType.SCREENSHARE_STARTED
    }

    @Serializable
    @SerialName("com.mireto.realtimekit.internal.callstats.events.EventEntry.ScreenShareStoppedEntry")
    class ScreenShareStoppedEntry(
        override var timestamp: Instant, val metaData: EventData
    ) : EventEntry() {
        @Serializable(with = EventTypeSerializer::class)
        override val event = EventType.SCREENSHARE_STOPPED
    }

    @Serializable
    @SerialName("com.mireto.realtimekit.internal.callstats.events.EventEntry.TransportConnectedEntry")
    class TransportConnectedEntry(
        override var timestamp: Instant, val metaData: EventData
    ) : EventEntry() {
        @Serializable(with = EventTypeSerializer::class)
        override val event = EventType.TRANSPORT_CONNECTED
    }

    @Serializable
    @SerialName("com.mireto.realtimekit.internal.callstats.events.EventEntry.VideoOffEntry")
    class VideoOffEntry(override var timestamp: Instant, val metaData: EventData) : EventEntry() {
        @Serializable(with = EventTypeSerializer::class)
        override val event = EventType.VIDEO_OFF
    }

    @Serializable
    @SerialName("com.mireto.realtimekit.internal.callstats.events.EventEntry.VideoOnEntry")
    class VideoOnEntry(override var timestamp: Instant, val metaData: EventData) : EventEntry() {
        @Serializable(with = EventTypeSerializer::class)
        override val event = EventType.VIDEO_ON
    }

    /**
     * Video counterpart of AudioPlaybackFailureEntry, tagged VIDEO_PLAY_FAILED.
     */
    @Serializable
    @SerialName("com.mireto.realtimekit.internal.callstats.events.EventEntry.VideoPlaybackFailureEntry")
    class VideoPlaybackFailureEntry(
        override var timestamp: Instant, val metaData: EventData
    ) : EventEntry() {
        @Serializable(with = EventTypeSerializer::class)
        override val event = EventType.VIDEO_PLAY_FAILED
    }

    /**
     * Like the audio track entry, the fixed constant is VIDEO_TRACK_MUTED, which is the value
     * consumers see for this class.
     */
    @Serializable
    @SerialName("com.mireto.realtimekit.internal.callstats.events.EventEntry.VideoTrackFailureEntry")
    class VideoTrackFailureEntry(
        override var timestamp: Instant, val metaData: EventData
    ) : EventEntry() {
        @Serializable(with = EventTypeSerializer::class)
        override val event = EventType.VIDEO_TRACK_MUTED
    }

    /**
     * General payload, tagged WEBSOCKET_CONNECTED; adding a further kind means a new subclass with
     * its own serial name and constant, since the sealed hierarchy lists them all.
     */
    @Serializable
    @SerialName("com.mireto.realtimekit.internal.callstats.events.EventEntry.WebSocketConnectedEntry")
    class WebSocketConnectedEntry(
        override var timestamp: Instant, val metaData: EventData
    ) : EventEntry() {
        @Serializable(with = EventTypeSerializer::class)
        override val event = EventType.WEBSOCKET_CONNECTED
    }
}
