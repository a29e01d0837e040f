/*
 * Base that carries one Event; CommandEvent and UpdateEvent extend it.
 */
package events

internal abstract class EventHolder(val event: Event)
