package events

/**
 * Accepts only Command events, keeping command holders distinct from state-update holders.
 */
internal class CommandEvent(event: Command) : EventHolder(event) {
}
