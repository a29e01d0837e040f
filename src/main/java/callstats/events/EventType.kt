/*
 * Enumerates the kinds of callstats events, covering precall tests, joining, media toggles, device
 * and permission changes, screenshare, connectivity and playback failures.
 */
package callstats.events

import kotlinx.serialization.Serializable

/**
 * Serialization goes through EventTypeSerializer rather than the default enum encoding, so the
 * serialized form of each constant depends on that serializer.
 */
@Serializable(with = EventTypeSerializer::class)
internal enum class EventType {
    PRECALL_TEST_BEGIN,

    PRECALL_TEST_COMPLETE,

    CALL_JOIN_BEGIN,

    NET_QUALITY_TEST_BEGIN,

    NET_QUALITY_TEST_END,

    WEBSOCKET_CONNECTED,

    TRANSPORT_CONNECTED,

    AUDIO_ON,

    AUDIO_OFF,

    VIDEO_ON,

    VIDEO_OFF,

    PARTICIPANT_ROLE,

    /**
     * ping stats
     */
    PING_STAT,

    DISCONNECT,

    RECONNECT_ATTEMPT,

    SCREENSHARE_START_REQUESTED,

    SCREENSHARE_STARTED,

    SCREENSHARE_STOPPED,

    TAB_CHANGE,

    /**
     * Browser window backgrounded
     */
    BROWSER_BACKGROUNDED,

    /**
     * Browser Window foreground
     */
    BROWSER_FOREGROUNDED,

    /**
     * Dominant speaker changed
     */
    DOMINANT_SPEAKER,

    AUDIO_DEVICES_UPDATES,

    VIDEO_DEVICES_UPDATES,

    SPEAKER_DEVICES_UPDATES,

    /**
     * Selected-device updates mirror the device list updates above, one per device kind.
     */
    SELECTED_MICROPHONE_UPDATE,

    SELECTED_CAMERA_UPDATE,

    SELECTED_SPEAKER_UPDATE,

    MEDIA_PERMISSION,

    LEGACY_SWITCH,

    /**
     * Audio play failed
     */
    AUDIO_PLAY_FAILED,

    /**
     * Video play failed
     */
    VIDEO_PLAY_FAILED,

    /**
     * Track mute
     */
    AUDIO_TRACK_MUTED,

    /**
     * Track mute
     */
    VIDEO_TRACK_MUTED
}
