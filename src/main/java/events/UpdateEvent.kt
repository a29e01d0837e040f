/*
 * Wraps a StateUpdate as an EventHolder, reachable only through event, typed Event.
 */
package events

internal class UpdateEvent(event: StateUpdate) : EventHolder(event) {
}
