/*
 * Holds a connection state and a reconnected flag for each of two transports, consuming and
 * producing; createDefault starts both at ConnectionState.New with reconnected false.
 */
package app.meeting5

import events.ConnectionState

class MediaConnectionState(val consuming: TransportConnectionState, val producing: TransportConnectionState) {

    override fun toString(): String {
        return "MediaConnectionState(consuming=$consuming, producing=$producing)"
    }

    /**
     * The defaults, New and not reconnected, are what createDefault relies on for both transports.
     */
    class TransportConnectionState(
        val state: ConnectionState = ConnectionState.New,
        val reconnected: Boolean = false
    ) {
        override fun toString(): String {
            return "TransportConnectionState(state=$state, reconnected=$reconnected)"
        }
    }

    companion object Factory {
        fun createDefault(): MediaConnectionState {
            val consuming = TransportConnectionState()
            val producing = TransportConnectionState()
            return MediaConnectionState(consuming, producing)
        }
    }

}
