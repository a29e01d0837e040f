/*
 * Wraps one received media track, tracks its paused and closed state, and reports changes as
 * CommandEvent values on observer. At construction it starts a collector that emits Command.Start
 * each time the track ends. close runs only once, stops the track unless reuseTrack is set, and
 * emits Command.Connect with the reason. pause and resume toggle track.enabled and emit Reset and
 * Stop, and both do nothing after close.
 */
package consumer

import events.Command
import events.CommandEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import logging.Logger2
import producer.ProducerId
import com.evtavia.webrtckmp.MediaStreamTrackKind as MediaKind
import com.evtavia.webrtckmp.MediaStreamTrack as MediaTrack
import com.evtavia.webrtckmp.RtcStatsReport

internal class MediaConsumer(
    options: ConsumerOptions,
    coroutineScope: CoroutineScope,
    private val logger: Logger2
) {
    /**
     * Throws NullPointerException during construction if options.id is null. The same holds for
     * options.track below.
     */
    val id: String = options.id!!

    val localId: String = options.localId

    val producerId: String = options.producerId

    var isClosed: Boolean = false
        private set

    /**
     * Media track
     */
    val track: MediaTrack = options.track!!

    /**
     * The kind comes from the track itself; the kind field in options is not used here.
     */
    val kind: MediaKind = track.kind

    /**
     * A null paused option starts the consumer unpaused.
     */
    var isPaused: Boolean = options.paused ?: false
        private set

    /**
     * App custom data.
     */
    val appData: Map<Any?, Any?>? = options.appData

    private val handler = options.handler

    /**
     * Created with no replay and no buffer, so emit suspends until every current subscriber has
     * received the event. Events emitted while no one is subscribed are lost.
     */
    val observer: MutableSharedFlow<CommandEvent> = MutableSharedFlow()

    /**
     * Id of the Client Peer who is producing this Consumer.
     */
    var peerId: String = options.producingPeerId
        private set

    /**
     * Id of the producing Transport.
     */
    private var transportId: String = options.producingTransportId

    /**
     * A null option means false, so by default close stops the track.
     */
    private val reuseTrack = options.reuseTrack ?: false

    /**
     * Associated SSRC
     */
    private val ssrc = options.ssrc

    init {
        // The collector lives as long as coroutineScope. close does not cancel it.
        coroutineScope.launch {
            // Notify observers each time the track reports that it ended
            track.onEnded.collect {
                logger.debug("RtkMediaClient: Consumer: Track ended event")
                observer.emit(CommandEvent(Command.Start))
            }
        }
    }

    /**
     * Errors from stop are logged and swallowed, so close still goes on to emit its event.
     */
    private fun stopTrack() {
        try {
            track.stop()
        } catch (e: Exception) {
            logger.error(e.toString())
        }
    }

    suspend fun close(reason: String) {
        // Later calls return at once, so the track is stopped and the event emitted at most once.
        if (isClosed) return

        logger.debug("RtkMediaClient: Consumer: close() with reason: $reason")
        isClosed = true
        if (!reuseTrack) stopTrack()
        // Emit observer event
        observer.emit(CommandEvent(Command.Connect(reason)))
    }

    @Throws(Exception::class)
    suspend fun getStats(): RtcStatsReport? {
        // After close this throws instead of asking the handler.
        if (isClosed) throw IllegalStateException("Consumer closed")
        return handler.getConsumerStats(localId)
    }

    suspend fun pause() {
        logger.debug("RtkMediaClient: Consumer: pause() for ${ConsumerId(id)}")
        if (isClosed) {
            logger.debug("RtkMediaClient: Consumer: pause(): Consumer closed")
            return
        }

        isPaused = true
        // Disabling the track mutes it but keeps it alive, so resume can turn it back on.
        track.enabled = false
        observer.emit(CommandEvent(Command.Reset))
    }

    suspend fun resume() {
        logger.debug("RtkMediaClient: Consumer: resume() for ${ConsumerId(id)}")
        if (isClosed) {
            logger.debug("RtkMediaClient: Consumer: resume(): Consumer closed")
            return
        }

        isPaused = false
        track.enabled = true
        observer.emit(CommandEvent(Command.Stop))
    }

    /**
     * The ids are wrapped in ConsumerId and ProducerId inside quotes. The private handler,
     * transportId, reuseTrack and ssrc are included as well.
     */
    override fun toString(): String =
        "Consumer(id='${ConsumerId(id)}', " +
        "localId='$localId', " +
        "producerId='${ProducerId(producerId)}', " +
        "closed=$isClosed, " +
        "_handler=$handler, " +
        "track=$track, " +
        "_reuseTrack=$reuseTrack, " +
        "paused=$isPaused, " +
        "peerId='$peerId', " +
        "transportId='$transportId', " +
        "appData=$appData, " +
        "kind=$kind, " +
        "ssrc=$ssrc, " +
        "observer=$observer" +
        ")"
}
