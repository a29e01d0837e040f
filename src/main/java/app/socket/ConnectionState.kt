/*
 * Lists the connection states as a sealed hierarchy: singleton objects mark phases with no data,
 * and data classes carry an attempt number or a close code and reason.
 */
package app.socket

sealed class ConnectionState {
    object ReconnectingState : ConnectionState()
    data class AttemptingReconnect(val attemptNumber: Int) : ConnectionState()
    object IdleState : ConnectionState()
    object ConnectingState : ConnectionState()
    object ConnectedState : ConnectionState()
    data class Disconnected(val code: Int, val reason: String) : ConnectionState()
    data class ReconnectAttemptFailed(val attemptNumber: Int) : ConnectionState()
    object ClosingState : ConnectionState()
    object ClosedState : ConnectionState()
}
