/*
 * Carries one transport's connection change, with its state and reconnected flag, as the payload
 * MetaController sends on the event bus.
 */
package app.meeting5

import events.ConnectionState

class MediaConnectionUpdate(
    val transport: MediaTransport,
    val state: ConnectionState,
    val reconnected: Boolean
) {
    override fun toString(): String {
        return "MediaConnectionUpdate(transport=$transport, state=$state, reconnected=$reconnected)"
    }
}
