/*
 * Sealed root that Command and StateUpdate extend, carried by EventHolder.
 */
package events

internal sealed class Event
