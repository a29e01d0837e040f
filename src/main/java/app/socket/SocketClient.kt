/*
 * Keeps one Ktor WebSocket session open to url and exchanges protobuf-style ClientMessage frames
 * over it. connect opens the session, then starts a reader coroutine and, when enabled, a ping
 * timer. The reader forwards decoded frames through runOnMain to the SocketListener and to the
 * ClientMessageListeners subscribed on the EventBus. A text heartbeat restarts the ping timer,
 * while a ping timeout or a reader failure closes the session and enters reconnectLoop, which
 * retries as long as the BackoffPolicy's attempt count allows. The mutable state and reconnecting
 * fields are shared by every path and decide whether a given path closes, reconnects or does
 * nothing.
 */
package app.socket

import app.backoff.BackoffPolicy
import app.backoff.DefaultBackoff
import app.meeting2.EventBus
import app.meeting3.Result
import app.message.ClientMessage
import io.ktor.client.HttpClient
import io.ktor.client.plugins.ResponseException
import io.ktor.client.plugins.websocket.DefaultClientWebSocketSession
import io.ktor.client.plugins.websocket.WebSockets
import io.ktor.client.plugins.websocket.webSocketSession
import io.ktor.http.URLParserException
import io.ktor.websocket.CloseReason
import io.ktor.websocket.Frame
import io.ktor.websocket.close
import io.ktor.websocket.readBytes
import io.ktor.websocket.readReason
import io.ktor.websocket.readText
import java.io.IOException
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.cancel
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import observability.MeetingLogger
import okio.ByteString.Companion.toByteString

/**
 * Each instance owns its own HttpClient and coroutine scope, so each one holds at most one session
 * at a time.
 */
class SocketClient(
    private val url: String,
    private val config: SockratesConfiguration = SockratesConfiguration(),
    private val backoff: BackoffPolicy = DefaultBackoff(),
) {
    private var listener: SocketListener? = null
    private var session: DefaultClientWebSocketSession? = null
    /**
     * Set only inside reconnectLoop, and read by connect, disconnect and shouldReconnect so that a
     * second reconnect loop or a second connect does not start while one is running.
     */
    private var reconnecting = false
    private var readerJob: Job? = null
    /**
     * pingJob is the running timeout countdown, and pingTimeoutJob is the close-and-reconnect
     * coroutine that is launched when that countdown expires.
     */
    private var pingJob: Job? = null
    private var pingTimeoutJob: Job? = null

    private val httpClient = HttpClient {
        install(WebSockets)
    }

    /**
     * ReadyState follows CLOSED → CONNECTING → OPEN → CLOSING → CLOSED, and the guards in
     * handlePingTimeout, onReaderError, connect and disconnect all branch on it.
     */
    private var state: ReadyState = ReadyState.CLOSED
    /**
     * Holds the last event passed to emitState, and starts out as a normal-code disconnect so that
     * it is never unset.
     */
    private var stateEvent: ConnectionState = ConnectionState.Disconnected(
        CloseReason.Codes.NORMAL.code.toInt(),
        "Client has not started connection yet"
    )

    private val eventDispatcher = EventBus()
    /**
     * The SupervisorJob lets the reader, ping or reconnect coroutine fail without cancelling its
     * siblings, and disconnect cancels all of them through cancelChildren.
     */
    private val scope = CoroutineScope(Dispatchers.Default + SupervisorJob())

    private fun decodeMessage(bytes: ByteArray): ClientMessage = ClientMessage.ADAPTER.decode(bytes)

    private fun encodeMessage(message: ClientMessage): ByteArray = ClientMessage.ADAPTER.encode(message)

    fun isOpen(): Boolean = state == ReadyState.OPEN

    /**
     * Used only by connect's retry loop; the !reconnecting check keeps connect from retrying while
     * reconnectLoop is already working.
     */
    private fun shouldReconnect() =
        config.retryConnectionOnFailure && canReconnect() && !reconnecting

    /**
     * For example, with maxReconnectionAttempts = 5 and backoff.attempts = 5 this is false, and it
     * is also false while a session is OPEN.
     */
    private fun canReconnect() = this.backoff.attempts < this.config.maxReconnectionAttempts && !isOpen()

    /**
     * Ping timing runs only when the configuration asks to disconnect on ping timeout, because a
     * countdown without that action would have no effect.
     */
    private fun isPingEnabled(config: SockratesConfiguration) =
        config.disconnectOnPingTimeout

    private fun cancelPingJob() {
        // The isActive check skips cancelling a countdown that has already fired or finished.
        this.pingJob?.takeIf(Job::isActive)?.cancel()
    }

    fun addListener(id: Int, eventListener: ClientMessageListener) {
        eventDispatcher.subscribe(id, eventListener)
    }

    fun removeListener(id: Int, eventListener: ClientMessageListener) {
        eventDispatcher.unsubscribe(id, eventListener)
    }

    fun clearListeners() {
        eventDispatcher.clear()
    }

    private fun dispatchMessage(message: ClientMessage) {
        // Only listeners registered under message.event are notified, and each one receives this
        // client, the event id and the whole decoded message.
        eventDispatcher.dispatch<ClientMessageListener>(message.event) {
            onResponse(this@SocketClient, message.event, message)
        }
    }

    private suspend fun runOnMain(block: () -> Unit) {
        // Callers must be running where Dispatchers.Main exists, because withContext throws
        // otherwise.
        withContext(Dispatchers.Main) {
            block()
        }
    }

    /**
     * stateEvent is written before the hop to main, so the field is already updated when the
     * listener is called.
     */
    private suspend fun emitState(event: ConnectionState) {
        this.stateEvent = event
        runOnMain {
            listener?.onStateChanged(this, event)
        }
    }

    private suspend fun handlePingTimeout() {
        // The guard stops a second close when disconnect or a server close has already shut the
        // session.
        if (state == ReadyState.CLOSED || state == ReadyState.CLOSING) return

        state = ReadyState.CLOSING
        MeetingLogger.debug("Sockrates: Closing websocket session on Ping timeout...")

        // The reader is cancelled before the session is closed, so its failure path finds state
        // CLOSING and does not start a second reconnect.
        readerJob?.cancel()
        // 3002 lies in the application-defined close-code range, and the same code is reported in
        // the Disconnected event below.
        session?.close(CloseReason(3002, "Ping timeout"))
        state = ReadyState.CLOSED

        MeetingLogger.info("Sockrates: Websocket session closed on Ping timeout!")
        emitState(ConnectionState.Disconnected(3002, "Ping timeout"))
    }

    private fun startPingTimer(timeoutMillis: Long) {
        try {
            // Exceptions thrown while scheduling are only logged, so a failed timer leaves the
            // connection running without timeout detection.
            this.pingJob =
                schedulePing(timeoutMillis) {
                    this.pingTimeoutJob =
                        this.scope.launch {
                            if (state == ReadyState.CLOSED || state == ReadyState.CLOSING) return@launch
                            handlePingTimeout()
                            // The backoff is reset so that a reconnect after a ping timeout starts
                            // from the first delay and a full attempt budget, not from an earlier
                            // run's count.
                            this@SocketClient.backoff.reset()
                            delay(this@SocketClient.backoff.nextDelay())
                            reconnectLoop()
                        }
                }
        } catch (e: Exception) {
            MeetingLogger.error("Sockrates: Ping timeout exception -> ${e.message}")
        }
    }

    private fun schedulePing(
        timeoutMillis: Long,
        action: () -> Unit,
    ): Job {
        // The countdown is a coroutine that suspends forever under withTimeout, so it ends in one
        // of two ways: cancelPingJob cancels it (ignored) or the timeout expires (action runs).
        return this.scope.launch {
            try {
                // For example, with a timeout of 30000 ms, a heartbeat arriving within 30 s
                // cancels this job and a new 30 s countdown starts; if no heartbeat arrives, the
                // action fires after 30 s.
                withTimeout(timeoutMillis) {
                    awaitCancellation()
                }
            } catch (e: TimeoutCancellationException) {
                action()
            } catch (e: CancellationException) {
                // Normal cancellation
            } catch (e: Exception) {
                MeetingLogger.error("Sockrates: setTimeout exception -> $e")
            }
        }
    }

    private suspend fun handleBinary(
        frame: Frame.Binary,
        listener: SocketListener?,
    ) {
        // Decoding happens off the main thread, so a malformed payload throws here and reaches
        // startReader's inner catch, which keeps the reader loop running.
        val message = decodeMessage(frame.readBytes())
        runOnMain {
            // The raw bytes reach onMessage, the decoded message reaches onFrame, and then the
            // per-event listeners run, all in one main-thread block.
            listener?.onMessage(this, SocketMessage.Binary(frame.readBytes()))
            listener?.onFrame(this, message)
            dispatchMessage(message)
        }
    }

    private suspend fun handleText(
        frame: Frame.Text,
        listener: SocketListener?,
    ) {
        // Only a text frame equal to exactly "2" counts as a heartbeat, and any other text is
        // handed to the listener unchanged.
        if (isHeartbeatText(frame)) {
            // Heartbeat: answer with "3" and restart the ping timeout
            this.cancelPingJob()
            // The reply is sent before the timer restarts; if the session is null, sendText does
            // nothing.
            this.sendText("3")
            if (this.isPingEnabled(this.config)) {
                this.startPingTimer(this.config.pingTimeoutInMillis)
            }
        } else {
            runOnMain {
                listener?.onMessage(this, SocketMessage.Text(frame.readText()))
            }
        }
    }

    private suspend fun handleClose(
        frame: Frame.Close,
        listener: SocketListener?,
    ) {
        state = ReadyState.CLOSED
        // A close frame without a readable reason is reported as GOING_AWAY with a fixed message.
        val reason = frame.readReason() ?: CloseReason(
            CloseReason.Codes.GOING_AWAY,
            "Connection closed by server."
        )
        runOnMain {
            listener?.onClosed(this, reason.code.toInt(), reason.message)
        }
        emitState(
            ConnectionState.Disconnected(
                reason.code.toInt(),
                reason.message
            ),
        )
    }

    private fun startReader(
        session: DefaultClientWebSocketSession,
        listener: SocketListener?,
    ): Job = scope.launch {
        // The inner catch handles failures while processing a single frame and keeps reading. The
        // outer catch handles failure of receive itself, for example when the channel closes or
        // the job is cancelled, and ends the loop.
        try {
            while (isActive) {
                // Suspends until the next frame arrives, and throws once the session's incoming
                // channel is closed or this job is cancelled.
                val frame = session.incoming.receive()
                try {
                    when (frame) {
                        is Frame.Binary -> handleBinary(frame, listener)
                        is Frame.Text -> handleText(frame, listener)
                        is Frame.Close -> {
                            handleClose(frame, listener)
                            break
                        }

                        else -> MeetingLogger.debug("Sockrates: other unknown frame received -> $frame")
                    }
                } catch (e: IOException) {
                    MeetingLogger.error("Sockrates: error while decoding message -> ${e.message}")
                    listener?.onError(this@SocketClient, e)
                } catch (e: Exception) {
                    MeetingLogger.error("Sockrates: error while processing message -> ${e.message}")
                    listener?.onError(this@SocketClient, e)
                }
            }
        } catch (e: Exception) {
            // Cancellation also lands here because CancellationException is an Exception, and
            // onReaderError then ignores it because the cancelling path has already set state to
            // CLOSING.
            MeetingLogger.error("Sockrates: error while reading socket -> ${e.message}")
            this@SocketClient.onReaderError(e, listener)
        }
    }

    private suspend fun onReaderError(
        error: Exception,
        listener: SocketListener?,
    ) {
        // A reader failure that follows a deliberate close (disconnect, ping timeout, server close
        // frame) is expected, so it must not trigger reconnection.
        if (this.state == ReadyState.CLOSING || this.state == ReadyState.CLOSED) {
            return
        }

        MeetingLogger.debug("Sockrates: Detected disconnection! Trying to reconnect..")

        // The timer is stopped so that a ping timeout does not race this path into a second close
        // and reconnect.
        this.cancelPingJob()

        val reason = CloseReason(
            CloseReason.Codes.GOING_AWAY,
            "Detected disconnection! Trying to reconnect..."
        )
        this.state = ReadyState.CLOSING
        this.session?.close(reason)
        this.state = ReadyState.CLOSED

        runOnMain {
            listener?.onError(this, error)
        }
        emitState(ConnectionState.Disconnected(reason.code.toInt(), reason.message))

        // With autoReconnect off, the client stays CLOSED and waits for another connect call.
        if (!this.config.autoReconnect)
            return
        this@SocketClient.reconnectLoop()
    }

    private suspend fun openSession(): DefaultClientWebSocketSession {
        // A failed open resets state to CLOSED before rethrowing, so connect and reconnectLoop can
        // try again.
        this.state = ReadyState.CONNECTING
        emitState(ConnectionState.ConnectedState)
        try {
            val opened = httpClient.webSocketSession(this.url)
            this.state = ReadyState.OPEN
            return opened
        } catch (e: Exception) {
            this.state = ReadyState.CLOSED
            throw e
        }
    }

    private suspend fun attemptReconnect(): DefaultClientWebSocketSession {
        try {
            emitState(ConnectionState.AttemptingReconnect(this.backoff.attempts))
            return openSession()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            MeetingLogger.debug("Sockrates: reconnection exception -> ${e.message}")
            emitState(ConnectionState.ReconnectAttemptFailed(this.backoff.attempts))
            throw e
        }
    }

    private suspend fun reconnectLoop() {
        // Checking and setting the flag inside one lock makes concurrent callers (ping timeout and
        // reader error) start only one loop.
        synchronized(this) {
            if (isOpen() || this.reconnecting) {
                return
            }
            this.reconnecting = true
        }
        emitState(ConnectionState.ReconnectingState)
        // The loop ends on a successful open, or when canReconnect turns false because
        // backoff.attempts has reached maxReconnectionAttempts.
        while (canReconnect()) {
            try {
                this.session = attemptReconnect()
                break
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                // Each failed attempt waits for the policy's next delay before canReconnect is
                // checked again.
                delay(this.backoff.nextDelay())
            }
        }
        // The flag is cleared before the outcome check so that a later connect or reconnect is not
        // blocked.
        this.reconnecting = false
        if (!isOpen()) {
            emitState(ConnectionState.ClosingState)
            return
        }
        // After a successful reopen the backoff is reset so that the next outage gets the full
        // attempt budget again.
        this.backoff.reset()
        this.cancelPingJob()
        if (this.isPingEnabled(this.config)) {
            this.startPingTimer(this.config.pingTimeoutInMillis)
        }
        this.session?.let {
            // The reader is given the listener stored by connect, so callbacks go to the same
            // SocketListener as before the drop.
            this.readerJob = this.startReader(it, listener)
        }
        emitState(ConnectionState.ClosedState)
    }

    suspend fun connect(listener: SocketListener?): Result {
        // Each pass makes one connection attempt. A success, an invalid URL or a cancellation
        // leaves immediately; any other failure loops only while shouldReconnect holds.
        while (true) {
            // Each state that blocks a new connect is mapped to its own SocketError: OPEN,
            // CONNECTING or reconnecting, and CLOSING.
            if (this.state == ReadyState.OPEN) {
                return Result.Failure(SocketError.MalformedUrlError(this.url))
            } else if (this.state == ReadyState.CONNECTING || this.reconnecting) {
                return Result.Failure(SocketError.UnsupportedUrlError(this.url))
            } else if (this.state == ReadyState.CLOSING) {
                return Result.Failure(SocketError.UnreachableUrlError(this.url))
            }

            // The listener is stored for later paths (reconnectLoop, disconnect, emitState) that
            // have no listener parameter.
            this.listener = listener

            val failure: SocketError =
                try {
                    MeetingLogger.info("Sockrates: connecting..")
                    val opened = openSession()
                    this.session = opened
                    // Any countdown left from an earlier session is stopped before a new one
                    // starts, so only one pingJob is live.
                    this.cancelPingJob()
                    if (this.isPingEnabled(this.config)) {
                        this.startPingTimer(this.config.pingTimeoutInMillis)
                    }
                    this.readerJob = this.startReader(opened, listener)
                    MeetingLogger.info("Sockrates: connected")
                    runOnMain {
                        listener?.onConnected(this)
                    }
                    emitState(ConnectionState.ConnectingState)
                    return Result.Success(Unit)
                } catch (e: CancellationException) {
                    MeetingLogger.error("Sockrates: error while connecting: ${e.message}")
                    emitState(ConnectionState.IdleState)
                    throw e
                } catch (e: URLParserException) {
                    MeetingLogger.error("Sockrates: error while connecting: Invalid WS URL ${e.message}")
                    emitState(ConnectionState.IdleState)
                    return Result.Failure(SocketError.InvalidUrlError(this.url))
                } catch (e: ResponseException) {
                    MeetingLogger.error(
                        "Sockrates: error while connecting: ${e.response.status.value}; ${e.message}",
                    )
                    emitState(ConnectionState.IdleState)
                    SocketError.SocketErrorWithCause(this.url, e)
                } catch (e: Exception) {
                    MeetingLogger.error("Sockrates: error while connecting: ${e.message}")
                    this.emitState(ConnectionState.IdleState)
                    SocketError.SocketErrorWithCause(this.url, e)
                }

            // The delay happens only when retries are enabled, and shouldReconnect then returns
            // false immediately in the other case.
            if (this.config.retryConnectionOnFailure) {
                delay(this.backoff.nextDelay())
            }

            // For example, with retries on and maxReconnectionAttempts = 3, the loop keeps trying
            // while backoff.attempts stays below 3, then returns the last failure.
            if (!this.shouldReconnect()) {
                return Result.Failure(failure)
            }
        }
    }

    suspend fun disconnect() {
        // A CLOSED client that is still inside reconnectLoop is not skipped, so disconnect can
        // stop an ongoing reconnection.
        if (this.state == ReadyState.CLOSED && !this.reconnecting) {
            return
        }
        if (this.state == ReadyState.CLOSING) {
            return
        }
        this.reconnecting = false
        this.state = ReadyState.CLOSING
        MeetingLogger.info("Sockrates: Closing websocket session...")
        // This cancels the reader, the ping countdown, the ping-timeout job and any reconnect
        // running in the scope, before the session is closed.
        this.scope.coroutineContext.cancelChildren()
        val reason = CloseReason(CloseReason.Codes.NORMAL, "Connection closed by client")
        this.session?.close(reason)
        this.state = ReadyState.CLOSED
        MeetingLogger.info("Sockrates: Websocket session closed")

        runOnMain {
            listener?.onClosed(this, reason.code.toInt(), reason.message)
        }
        emitState(ConnectionState.Disconnected(reason.code.toInt(), reason.message))
    }

    suspend fun sendMessage(event: Int, messageId: String, bytes: ByteArray?): Result {
        // When no session is open, the call returns a NormalCloseStatus failure carrying the event
        // and message id, and nothing is sent.
        if (!this.isOpen()) {
            return Result.Failure(CloseStatus.NormalCloseStatus(event, messageId))
        }
        // Encoding or send errors are turned into a CloseStatusWithError result instead of being
        // thrown to the caller.
        return withContext(this.scope.coroutineContext) {
            try {
                val data =
                    ClientMessage(
                        event,
                        messageId,
                        bytes?.toByteString(),
                    )
                val binaryData = encodeMessage(data)
                this@SocketClient.sendBinary(binaryData)
                Result.Success(Unit)
            } catch (e: Exception) {
                MeetingLogger.error("Sockrates: failed to send {event: $event, messageId: $messageId} -> ${e.message}")
                Result.Failure(CloseStatus.CloseStatusWithError(event, messageId, e))
            }
        }
    }

    suspend fun sendText(text: String) {
        // Both send helpers do nothing when no session exists, so callers get no error before
        // connect.
        this.session?.send(Frame.Text(text))
    }

    suspend fun sendBinary(bytes: ByteArray) {
        this.session?.send(Frame.Binary(true, bytes))
    }

    private companion object {
        /**
         * The frame's text is compared with the literal "2" that handleText treats as a heartbeat.
         */
        private fun isHeartbeatText(text: Frame.Text) = text.readText() == "2"
    }
}
