package app.media2

import consumer.MediaConsumer
import producer.ProducerState

/** The media room as the call session drives it: consume the producers it hears of, drop peers that leave. */
internal interface MediaHandler {
    suspend fun addTracks(producers: List<ProducerState>)

    suspend fun closePeer(peerId: String)

    suspend fun removePeer(peerId: String, reason: String?)

    suspend fun setTrack(consumer: MediaConsumer, paused: Boolean)

    /** The consumer of a producer, once its track came. */
    fun consumerOf(producerId: String): MediaConsumer?
}
