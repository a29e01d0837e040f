package app.chat

/** A reaction left on a chat message. */
data class Reaction(val emoji: String)
