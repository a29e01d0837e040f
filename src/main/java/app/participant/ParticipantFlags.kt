package app.participant

/** What a remote peer's preset lets it do, as the room socket reports it. */
data class ParticipantFlags(
    val canScreenShare: Boolean,
    val canPresent: Boolean,
    val canRecord: Boolean,
    /** A recorder's participant, and one hidden from the room, as the room socket marks them. */
    val recorder: Boolean = false,
    val hidden: Boolean = false,
)
