/*
 * Turns a WebRTC data channel into a request/response layer on top of a "_bolt" header stored in
 * each message payload. request adds a header with a random id and stores a deferred in
 * pendingRequests. It then sends the message and waits, with a timeout that grows with the number
 * of outstanding requests. reassemble takes one incoming chunk at a time. Once all chunks for an
 * id are present it rebuilds the message and either answers it with a pong, completes the matching
 * deferred, or returns it to the caller. pendingRequests, chunks and rtt are shared between
 * callers and guarded by the single ReentrantLock.
 */
package app.rpc

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.put
import logging.Logger
import com.evtavia.webrtckmp.DataChannel as RtcDataChannel
import util.IdGenerator
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

class RpcDataChannel(private val rtcDataChannel: RtcDataChannel, private val logger: Logger) {
    /**
     * Keyed by bolt id. An entry exists only while request is waiting, because its finally block
     * removes it on every path.
     */
    private val pendingRequests = mutableMapOf<String, CompletableDeferred<DCMessage>>()
    private val lock = ReentrantLock()

    private var rtt: Double = 1.0

    /**
     * One list per chunked message id, sized to the chunk count. A slot stays null until its chunk
     * arrives.
     */
    private val chunks = mutableMapOf<String, MutableList<DCMessageChunked?>>()
    fun getLabel(): String = rtcDataChannel.label

    private fun sendPong(msg: DCMessage) {
        // Reuses the incoming bolt id so the peer can match the pong. Falls back to a random
        // 8-character string when there is no header.
        val correlationId = msg.toBoltMessage()?.id ?: DCMessage.randomString(8)
        val pong = DCMessage("_bolt", mapOf("message" to JsonPrimitive("pong")))
        rtcDataChannel.send(RpcHelpers.encode(RpcHelpers.withResponseBolt(correlationId, pong)))
    }

    private fun handleResponse(msg: DCMessage, callback: CompletableDeferred<DCMessage>) {
        logger.debug("DC.processResponse::request id: ${msg.toBoltMessage()?.id}, complete response: $msg")

        // The deferred fails with the payload's "error" text, or with a generic message if that is
        // absent. The await in request then rethrows it.
        if (msg.type == "error") {
            callback.completeExceptionally(
                Exception(
                    (msg.payload["error"] as? JsonPrimitive)?.contentOrNull
                        ?: "Error response for request ${msg.toBoltMessage()?.id}"
                )
            )
            return
        }

        // Removes the internal header so callers of request see only their own payload fields.
        val cleanMsg = RpcHelpers.stripBolt(msg)
        callback.complete(cleanMsg)
    }

    suspend fun request(msg: DCMessage): DCMessage = withContext(Dispatchers.IO) {
        val msgWithBolt = RpcHelpers.withRequestBolt(msg)
        val id = msgWithBolt.toBoltMessage()?.id ?: throw Exception("Bolt id not found")

        // Parented to the caller's Job, so cancelling the calling coroutine also cancels the wait.
        val callback = CompletableDeferred<DCMessage>(coroutineContext[Job])

        val size = lock.withLock {
            pendingRequests[id] = callback
            // The count includes this request, since it is read after the insert.
            pendingRequests.size
        }

        try {
            // calculate timeout
            val baseTimeout = 5
            val concurrencyFactor = 0.1 * size
            // With 3 pending requests this is 1000 * (5 + 0.3) = 5300 ms.
            val timeout = (1000 * (baseTimeout + concurrencyFactor)).toLong()

            // send and wait
            val encodedMsg = RpcHelpers.encode(msgWithBolt)
            val sent = rtcDataChannel.send(encodedMsg)

            if (!sent) throw Exception("Failed to send request")

            withTimeout(timeout) {
                callback.await()
            }
        } catch (e: TimeoutCancellationException) {
            // TimeoutCancellationException is caught before the general branch and rethrown as a
            // plain Exception. The caller therefore sees a failure rather than a cancellation.
            callback.cancel()
            throw Exception("Request timeout $e")
        } catch (e: Exception) {
            callback.cancel()
            throw e
        } finally {
            // After removal, a late response finds no callback, and reassemble returns it as an
            // ordinary message.
            lock.withLock {
                pendingRequests.remove(id)
            }
        }
    }

    suspend fun respond(id: String, msg: DCMessage) = withContext(Dispatchers.IO) {
        send(RpcHelpers.withResponseBolt(id, msg))
    }

    suspend fun sendError(id: String, e: Exception) = withContext(Dispatchers.IO) {
        val msg = DCMessage(
            "error", mapOf(
                "error" to JsonPrimitive(e.message),
                "_bolt" to RpcHelpers.buildBoltHeader(id, BoltSendType.RESPONSE)
            )
        )
        send(msg)
    }

    suspend fun send(msg: DCMessage): Unit = withContext(Dispatchers.IO) {
        val json = Json.encodeToString(DCMessage.serializer(), msg)

        // Messages longer than 16384 characters are sent as chunks
        if (json.length > 16384) {
            // A 40000-character message becomes three chunks of 16184, 16184 and 7632 characters.
            val chunks = json.chunked(16184)
            val chunkCount = chunks.size
            // Every chunk carries this same id, which reassemble uses as its key.
            val messageId = IdGenerator.generate()

            for ((index, chunk) in chunks.withIndex()) {
                val chunkMsg = DCMessageChunked(
                    id = messageId,
                    count = chunkCount,
                    chunkIndex = index,
                    chunk = chunk
                )

                val json = Json.encodeToString(DCMessageChunked.serializer(), chunkMsg)
                logger.debug("DC.send::sending message chunk: $json")
                rtcDataChannel.send(json.encodeToByteArray())
            }
        } else {
            logger.debug("DC.send::sending message: $json")
            rtcDataChannel.send(json.encodeToByteArray())
        }
    }

    fun reassemble(dcMessageChunked: DCMessageChunked): DCMessage? {
        // Rejects a zero or negative count and an out-of-range index before any shared state is
        // touched.
        if (dcMessageChunked.count <= 0 || dcMessageChunked.chunkIndex !in 0 until dcMessageChunked.count) {
            logger.error("DC.processMessage::invalid message chunk for ${dcMessageChunked.id}")
            return null
        }

        val reassemblyState = lock.withLock {
            // The first chunk to arrive fixes the list size. The non-local return below exits
            // reassemble, and withLock still releases the lock.
            val pieces = chunks.getOrPut(dcMessageChunked.id) { MutableList(dcMessageChunked.count) { null } }
            if (pieces.size != dcMessageChunked.count) {
                logger.error("DC.processMessage::inconsistent chunk count for ${dcMessageChunked.id}")
                return null
            }
            // A duplicate chunk overwrites its slot, so resends do not break reassembly.
            pieces[dcMessageChunked.chunkIndex] = dcMessageChunked
            // Copies the list so the completeness check and the join can run outside the lock.
            pieces.toList()
        }

        if (reassemblyState.size != dcMessageChunked.count) return null
        if (reassemblyState.any { it == null }) return null

        val fullJson = reassemblyState.joinToString("") { it?.chunk ?: "" }
        // Dropped before decoding, so a corrupted message leaves no leftover entry in chunks.
        lock.withLock { chunks.remove(dcMessageChunked.id) }
        val finalMsg = try {
            Json.decodeFromString(DCMessage.serializer(), fullJson)
        } catch (e: Exception) {
            logger.error("DC.processMessage::incoming message corrupted $e")
            lock.withLock {
                pendingRequests[dcMessageChunked.id]
            }?.completeExceptionally(Exception("Response data for request ${dcMessageChunked.id} corrupted"))
            return null
        }

        // "_bolt" and "handshake" messages are answered with a pong and never returned.
        if (RpcHelpers.isControlMessage(finalMsg)) {
            sendPong(finalMsg)
        } else {
            val bolt = finalMsg.toBoltMessage()
            if (bolt != null) {
                val callback = lock.withLock {
                    // rtt is overwritten with the header's version field, which buildBoltHeader
                    // sets to 1.0.
                    rtt = bolt.version
                    pendingRequests[bolt.id]
                }
                if (callback != null) {
                    handleResponse(finalMsg, callback)
                    // The response is consumed by the waiting request, so null tells the caller
                    // there is nothing more to handle.
                    return null
                }
            }
            // Messages without a header, or whose id has no waiting request, go back to the
            // caller.
            return finalMsg
        }

        return null
    }

    companion object RpcHelpers {
        private fun buildBoltHeader(id: String, type: BoltSendType) = buildJsonObject {
            put("id", id)
            put("type", type.toString())
            put("version", 1.0)
        }

        private fun withRequestBolt(msg: DCMessage): DCMessage {
            // Throws IllegalStateException if the caller already put a non-null "_bolt" value in
            // the payload.
            check(msg.payload["_bolt"] == null || msg.payload["_bolt"] is JsonNull) { "rpc fields are internal values" }
            return DCMessage(
                msg.type,
                msg.payload + ("_bolt" to buildBoltHeader(DCMessage.randomString(), BoltSendType.REQUEST))
            )
        }

        private fun withResponseBolt(id: String, msg: DCMessage): DCMessage {
            check(msg.payload["_bolt"] == null || msg.payload["_bolt"] is JsonNull) { "rpc fields are internal values" }
            return DCMessage(
                msg.type,
                msg.payload + ("_bolt" to buildBoltHeader(id, BoltSendType.RESPONSE))
            )
        }

        /**
         * Returns an empty string when the message carries no header.
         */
        fun getRequestId(dcMessage: DCMessage): String = dcMessage.toBoltMessage()?.id ?: ""

        private fun isControlMessage(msg: DCMessage): Boolean = msg.type == "_bolt" || msg.type == "handshake"

        private fun encode(msg: DCMessage): ByteArray = Json.encodeToString(DCMessage.serializer(), msg).encodeToByteArray()

        private fun stripBolt(msg: DCMessage): DCMessage {
            return msg.copy(payload = msg.payload - "_bolt")
        }
    }
}
