package app.participant

/** What a remote peer's preset lets it do, as the room socket reports it. */
data class ParticipantFlags(
    val canScreenShare: Boolean,
    val canPresent: Boolean,
    val canRecord: Boolean
)
