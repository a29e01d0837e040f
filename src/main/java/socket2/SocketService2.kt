/*
 * Wraps a SocketClient so that the meeting code can connect to, send to and make request/response
 * calls on one room socket, and so that it can register per-event and connection-state listeners.
 * UrlBuilder derives the socket address and random message ids from the constructor values.
 * connect installs a single SocketListener that fans each incoming frame and state change out to
 * listener sets guarded by one lock. request adds a temporary RequestHandler on the client, sends,
 * and then waits on a deferred that the handler completes. refreshUrl swaps in a new client, and
 * connect must then be called again for it to carry traffic.
 */
package socket2

import app.error.SocketError
import app.media.edge.ErrorResponse
import app.meeting3.Result
import app.message.ClientMessage
import app.socket.ClientMessageListener
import app.socket.CloseStatus
import app.socket.ConnectionState
import app.socket.SockratesConfiguration
import app.socket.SocketClient
import app.socket.SocketListener
import observability.MeetingLogger
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import kotlin.random.Random

/**
 * timeoutMs is the default wait used by request when its caller passes null. workContext runs
 * connect, send and disconnect, but request runs on Dispatchers.IO instead.
 */
class SocketService2(
    baseDomain: String,
    private var peerId: String,
    private val meetingId: String,
    private val authToken: String,
    private val timeoutMs: Long = 20000,
    private val workContext: CoroutineDispatcher = Dispatchers.Default
) : SocketService {

    /**
     * Maps each event number to its subscribers; these are read only by notifyEventSubscribers,
     * which is reached through the SocketListener installed in connect.
     */
    private val listenersByEvent: MutableMap<Int, MutableSet<EventListener>> = HashMap()
    private val globalListeners: MutableSet<StateListener> = mutableSetOf()
    /**
     * Guards both listener collections, and it is held only while copying or mutating them, never
     * while a listener runs.
     */
    private val lock = ReentrantLock()

    /**
     * For example, a baseDomain of "example.org" gives "socket-edge.example.org".
     */
    private val baseHost = UrlBuilder.createEdgeHost(baseDomain)
    /**
     * Rebuilt by refreshUrl whenever the peer id changes; the other query values stay fixed for
     * this instance.
     */
    private var url: String = UrlBuilder.createUrl(baseHost, peerId, meetingId, authToken, ping = true)
    /**
     * Replaced wholesale by refreshUrl, so callers should not hold on to a client obtained
     * earlier.
     */
    private var client: SocketClient = createClient(url)

    private object UrlBuilder {
        fun createUrl(host: String, peerId: String, meetingId: String, authToken: String, ping: Boolean): String =
            buildUrl(host, peerId, meetingId, authToken, ping)

        fun createPeerId(peerId: String): String = buildPeerId(peerId)

        fun createEdgeHost(host: String): String = buildEdgeHost(host)

        // The setting "reader.meeting.socket" (the room socket stand-in in stubs/backend) takes the
        // place of the socket server's address.
        private fun buildUrl(host: String, peerId: String, meetingId: String, authToken: String, ping: Boolean): String =
            "${System.getProperty("reader.meeting.socket") ?: "wss://$host"}/ws?roomID=$meetingId&peerID=$peerId&authToken=$authToken&useMediaV2=true&ping=${ping}&joinWithDetails=true&useCfWorker=true&useStartSession=true"

        // Makes a per-message id from the peer id, e.g. "abc" becomes "abc-" plus five characters
        // such as "abc-k3z0q", which request and send use when the caller gives no messageId.
        private fun buildPeerId(peerId: String): String = "$peerId-${randomSuffix(5)}"

        // Each character is drawn independently from the 36-character ALPHABET, so a 5-character
        // suffix has 36^5 possible values.
        private fun randomSuffix(length: Int): String =
            buildString { repeat(length) { append(ALPHABET[Random.nextInt(ALPHABET.size)]) } }

        private fun buildEdgeHost(host: String): String = "socket-edge.$host"

        private val ALPHABET = charArrayOf(
            '0','1','2','3','4','5','6','7','8','9',
            'a','b','c','d','e','f','g','h','i','j','k','l','m','n','o','p','q','r','s','t','u','v','w','x','y','z'
        )
    }

    /**
     * Each new client has autoReconnect off, so after a drop the service stays disconnected until
     * connect is called again.
     */
    private fun createClient(url: String): SocketClient = SocketClient(
        url,
        SockratesConfiguration(
            disconnectOnPingTimeout = true,
            autoReconnect = false,
            retryConnectionOnFailure = true
        )
    )

    override suspend fun connect() {
        MeetingLogger.debug("SockratesSocketService::connect::")
        return withContext(workContext) {
            // The listener lives as long as the client, and both frame and state callbacks hand
            // off to the snapshot-based notify methods.
            val result = client.connect(object : SocketListener {
                override fun onFrame(client: SocketClient, message: ClientMessage) {
                    super.onFrame(client, message)
                    notifyEventSubscribers(message)
                }

                override fun onStateChanged(client: SocketClient, newState: ConnectionState) {
                    super.onStateChanged(client, newState)
                    try {
                        // Only IllegalArgumentException is caught here, so any other exception
                        // thrown by a state listener reaches the client's callback.
                        notifyStateListeners(newState)
                    } catch (e: IllegalArgumentException) {
                        MeetingLogger.warn("SocketService::onStateChanged::failed ${e.message}")
                    }
                }
            })
            when (result) {
                is Result.Success -> {
                    MeetingLogger.info("SocketService::connect::success")
                }
                is Result.Failure -> {
                    MeetingLogger.warn("SocketService::connect::failed ${result.value}")
                    // Turns a failed connect result into an exception, so a caller that returns
                    // normally from connect knows the socket accepted the connection.
                    throw Exception("SocketService::connect::failed ${result.value}")
                }
            }
        }
    }

    /**
     * Send failures are only logged and never thrown, unlike request, so callers get no signal
     * that a message was dropped.
     */
    override suspend fun send(event: Int, payload: ByteArray?, messageId: String?) {
        return withContext(workContext) {
            val msgId = messageId ?: UrlBuilder.createPeerId(peerId)
            when (val result = client.sendMessage(event, msgId, payload)) {
                is Result.Success -> {}
                is Result.Failure -> {
                    MeetingLogger.warn("SocketService::send event $event::failed ${result.value}")
                }
            }
        }
    }

    override fun refreshUrl(peerId: String) {
        MeetingLogger.info("SockratesSocketService::refreshUrl::${peerId}")
        this.peerId = peerId
        this.url = UrlBuilder.createUrl(baseHost, peerId, meetingId, authToken, ping = true)
        // The new client gets no SocketListener until connect runs, so frames reach
        // listenersByEvent only after reconnecting.
        this.client = createClient(url)
    }

    override suspend fun disconnect() {
        MeetingLogger.info("SockratesSocketService::disconnect::")
        withContext(workContext) {
            client.disconnect()
        }
    }


    override suspend fun request(
        event: Int,
        payload: ByteArray?,
        messageId: String?,
        responseEvent: Int?,
        timeoutMs: Long?,
        expectedEvent: Int?
    ): Any? {
        // Runs on Dispatchers.IO rather than workContext.
        return withContext(Dispatchers.IO) {
            // The reply is looked for on responseEvent when given, otherwise on the same event
            // number that was sent.
            val listenEvent = responseEvent ?: event

            val requestMessageId = messageId ?: UrlBuilder.createPeerId(peerId)
            val timeout = timeoutMs ?: this@SocketService2.timeoutMs

            // Parented to the current Job, so cancelling the calling coroutine also cancels the
            // wait.
            val responseDeferred = CompletableDeferred<Any?>(coroutineContext[Job])

            val listener = RequestHandler(event, requestMessageId, expectedEvent, responseDeferred, MeetingLogger)

            // Listens on the reply event, the shared error event and the optional expected error
            // event; RequestHandler then filters by message id, so replies to other requests on
            // those events are ignored.
            val listeningEvents = listOfNotNull(listenEvent, ERROR_EVENT, expectedEvent)
            // Listeners are registered before sending so that a reply arriving immediately after
            // the send is not missed.
            listeningEvents.forEach { client.addListener(it, listener) }

            try {
                when (val sendResult = client.sendMessage(event, requestMessageId, payload)) {
                    is Result.Success -> Unit
                    is Result.Failure -> {
                        // A failed send surfaces as a plain Exception and never waits for the
                        // timeout.
                        when (val status = sendResult.value) {
                            is CloseStatus.NormalCloseStatus -> throw Exception("Socket not connected")
                            is CloseStatus.CloseStatusWithError -> throw Exception(status.cause.message)
                        }
                    }
                }

                // await returns the reply bytes, or throws the RequestResult that the handler
                // passed to completeExceptionally.
                withTimeout(timeout) { responseDeferred.await() }
            } catch (e: TimeoutCancellationException) {
                MeetingLogger.warn("SocketService::request timeout after ${timeout}ms for event $listenEvent")
                responseDeferred.cancel()
                throw ResponseTimeoutException("Response timeout after ${timeout}ms for event $listenEvent")
            } catch (e: Exception) {
                MeetingLogger.warn("SocketService::request for $listenEvent failed::${e.message}")
                responseDeferred.cancel()
                throw e
            } finally {
                // Runs on every path, success, timeout or failure, so no handler outlives its
                // request.
                listeningEvents.forEach { client.removeListener(it, listener) }
            }
        }
    }

    override fun addGlobalListener(listener: StateListener) {
        lock.withLock {
            globalListeners.add(listener)
        }
    }

    override fun addListener(event: Int, listener: EventListener) {
        lock.withLock {
            listenersByEvent.getOrPut(event) { mutableSetOf() }.add(listener)
        }
    }

    override fun removeListener(event: Int, listener: EventListener) {
        lock.withLock {
            listenersByEvent[event]?.remove(listener)
        }
    }

    /**
     * Also clears the client's own listeners, including any RequestHandler belonging to a request
     * still in flight.
     */
    fun clear() {
        MeetingLogger.info("SockratesSocketService::clear::")
        lock.withLock {
            listenersByEvent.clear()
            globalListeners.clear()
        }
        client.clearListeners()
    }

    private fun notifyStateListeners(state: ConnectionState) {
        // Copies the set under the lock and calls listeners outside it, so a listener may add or
        // remove listeners without deadlocking or causing a ConcurrentModificationException.
        val snapshot: List<StateListener> = lock.withLock { globalListeners.toList() }
        snapshot.forEach {
            try {
                it.onStateChanged(state)
            } catch (e: IllegalArgumentException) {
                MeetingLogger.warn("SocketService::notifyStateListeners::exception in listener code ${e.message}")
            }
        }
    }

    private fun notifyEventSubscribers(message: ClientMessage) {
        val snapshot: List<EventListener>? = lock.withLock {
            // Events with no subscribers produce null and are silently dropped.
            listenersByEvent[message.event]?.toList()
        }
        snapshot?.forEach {
            // Each listener is isolated, so one that throws is logged and the remaining listeners
            // still receive the frame.
            try {
                it.onEvent(
                    message.event,
                    message.messageId,
                    message.payload?.toByteArray()
                )
            } catch (e: Exception) {
                MeetingLogger.error(
                    "SocketService::notifyEventSubscribers::exception in listener code",
                    mapOf(
                        "event" to "${message.event}",
                        "messageId" to (message.messageId ?: "-"),
                        "exception" to (e.message ?: "-")
                    )
                )
            }
        }
    }

    /**
     * Completes the request's deferred exactly once, from the first frame whose messageId matches;
     * later calls to complete are ignored by CompletableDeferred.
     */
    private class RequestHandler(
        private val event: Int,
        private val requestMessageId: String,
        private val expectedEvent: Int?,
        private val responseDeferred: CompletableDeferred<Any?>,
        private val logger: MeetingLogger
    ) : ClientMessageListener {

        override fun onResponse(client: SocketClient?, receivedEvent: Int, message: ClientMessage) {
            if (message.messageId != requestMessageId) return

            val payload = message.payload

            // Branch order matters: if expectedEvent equals ERROR_EVENT, the ErrorResponse
            // decoding in the first branch is used, not SocketError.
            when {
                // Expected error event
                expectedEvent != null && receivedEvent == expectedEvent -> {
                    when {
                        payload == null -> {
                            logger.warn(
                                "SocketService.request::error response payload is null",
                                mapOf("event" to "$event", "errorEvent" to "$receivedEvent")
                            )
                            // A missing or undecodable payload still fails the request, carrying
                            // only the received event number.
                            responseDeferred.completeExceptionally(RequestResult(receivedEvent))
                        }
                        else -> {
                            try {
                                val errorResponse = ErrorResponse.ADAPTER.decode(payload)
                                // The eventID is taken from the decoded ErrorResponse, whereas the
                                // ERROR_EVENT branch below uses receivedEvent.
                                val result = RequestResult(
                                    eventID = errorResponse.eventId,
                                    message = errorResponse.errorMessage
                                )
                                responseDeferred.completeExceptionally(result)
                            } catch (e: Exception) {
                                logger.warn(
                                    "SocketService.request::error response decoding failed",
                                    mapOf("event" to "$event", "errorEvent" to "$receivedEvent")
                                )
                                responseDeferred.completeExceptionally(RequestResult(receivedEvent))
                            }
                        }
                    }
                }

                // Not an error event
                receivedEvent != ERROR_EVENT -> {
                    // Any matching frame on a non-error event, including a null payload, completes
                    // the request successfully with the raw bytes or null.
                    responseDeferred.complete(payload?.toByteArray())
                }

                // Error event
                else -> {
                    when {
                        payload == null -> {
                            logger.warn(
                                "SocketService.request::error response payload is null",
                                mapOf("event" to "$event")
                            )
                            responseDeferred.completeExceptionally(RequestResult(receivedEvent))
                        }
                        else -> {
                            try {
                                val errorResponse = SocketError.ADAPTER.decode(payload)
                                val result = RequestResult(
                                    eventID = receivedEvent,
                                    message = errorResponse.message
                                )
                                responseDeferred.completeExceptionally(result)
                            } catch (e: Exception) {
                                logger.warn(
                                    "SocketService.request::error response decoding failed",
                                    mapOf("event" to "$event")
                                )
                                responseDeferred.completeExceptionally(RequestResult(receivedEvent))
                            }
                        }
                    }
                }
            }
        }
    }

    companion object {
        /**
         * Frames on this event number are always treated as failures for whichever request has the
         * matching message id.
         */
        private const val ERROR_EVENT: Int = 65535
    }
}
