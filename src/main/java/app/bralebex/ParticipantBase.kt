package app.bralebex

/** A row of the participant list: identity fields shared by every participant item. */
open class ParticipantBase(val id: String, val name: String, val avatarUrl: String?, val isLocal: Boolean)
