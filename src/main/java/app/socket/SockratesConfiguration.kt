package app.socket

/**
 * A data class for configuring the properties of Sockrates.
 *
 * @param pingTimeoutInMillis
 * The required duration that the connection needs to remain inactive for Sockrates to send a Ping Frame to the server.
 *
 * @param responseTimeoutInMillis
 * When a ping frame is sent, the time to wait for a response.
 *
 * @param maxReconnectionAttempts
 * The number of attempts to Reconnect to the server when the connection fails.
 *
 * @param disconnectOnPingTimeout
 * Dictates whether Sockrates should close the connection when responseTimeoutInMillis ends without a Pong response.
 *
 * @param autoReconnect
 * If true, when the WebSockets disconnects, it will attempt to connect to the server again.
 *
 * @param [retryConnectionOnFailure]
 * Whether Sockrates should retry establishing a connection even if the client never
 * establishes a connection with the server.
 */
data class SockratesConfiguration(
    val pingTimeoutInMillis: Long = 30_000,
    val responseTimeoutInMillis: Long = 20_000,
    val maxReconnectionAttempts: Int = 10,
    val disconnectOnPingTimeout: Boolean = true,
    val autoReconnect: Boolean = true,
    val retryConnectionOnFailure: Boolean = false
)
