/*
 * Wraps a Command as an EventHolder, also exposing it typed as Command.
 */
package events

internal class CommandEvent(val command: Command) : EventHolder(command) {
}
