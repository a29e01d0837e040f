package socket2

/** The room's websocket as the meeting's parts use it; [SocketService2] is the implementation. */
interface SocketService {
    suspend fun connect()

    suspend fun send(event: Int, payload: ByteArray?, messageId: String? = null)

    /** Sends an event that expects no answer. */
    suspend fun emit(event: Int, payload: ByteArray?) = send(event, payload)

    fun refreshUrl(peerId: String)

    suspend fun disconnect()

    suspend fun request(
        event: Int,
        payload: ByteArray?,
        messageId: String? = null,
        responseEvent: Int? = null,
        timeoutMs: Long? = null,
        expectedEvent: Int? = null
    ): Any?

    fun addGlobalListener(listener: StateListener)

    fun addListener(event: Int, listener: EventListener)

    fun removeListener(event: Int, listener: EventListener)
}
