/*
 * Wraps one outgoing media track for a TrackHandler keyed by localId, keeping closed and paused
 * state and announcing each lifecycle step as a CommandEvent on observer. pause and resume either
 * toggle the track's enabled flag or swap the handler's sending track to null and back, depending
 * on the option flags. replaceTrack and close stop the outgoing track only when stopTracks is set.
 * A coroutine launched at construction, and again after each replaceTrack, emits Start whenever
 * the current track reports it has ended.
 */
package producer

import events.Command
import events.CommandEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import logging.Logger
import com.evtavia.webrtckmp.MediaStreamTrack as MediaTrack
import com.evtavia.webrtckmp.RtcStatsReport
import com.evtavia.webrtckmp.MediaStreamTrackState as TrackState

internal class Producer(options: ProducerOptions, private val scope: CoroutineScope, private val logger: Logger) {
    val id: ProducerId = options.id
    private val localId: String = options.localId
    var track: MediaTrack? = options.track
        private set
    val kind = options.track.kind
    var isClosed: Boolean = false
        private set
    /**
     * True only when disableTrackOnPause is set and the track arrives disabled; a disabled track
     * with disableTrackOnPause false starts unpaused.
     */
    var isPaused: Boolean = options.disableTrackOnPause && !options.track.enabled
        private set
    val appData = options.appData
    private val handler = options.handler
    /**
     * With no replay or extra buffer, each emit suspends until every current subscriber takes the
     * event; with no subscribers the event is dropped.
     */
    val observer = MutableSharedFlow<CommandEvent>()
    private var maxSpatialLayer: Long? = null
    private val stopTracks: Boolean = options.stopTracks
    private val disableTrackOnPause = options.disableTrackOnPause
    private val zeroRtpOnPause = options.zeroRtpOnPause

    /**
     * Errors from stop are logged rather than thrown, so close and replaceTrack carry on.
     */
    private fun stopTrack() {
        try {
            if (stopTracks) {
                track?.stop()
            }
        } catch (error: Exception) {
            logger.error(error.toString())
        }
    }

    /**
     * Reads track once, so this collector follows only the track current at launch; it suspends
     * for as long as that onEnded flow runs.
     */
    private suspend fun collectTrackEnded() {
        track?.onEnded?.collect {
            logger.info("RtkMediaClient: Producer: Track ended event")
            observer.emit(CommandEvent(Command.Start))
        }

    }

    suspend fun close(reason: String) {
        if (isClosed) return
        logger.info("RtkMediaClient: Producer: close() with reason: $reason")
        // Set before stopping and emitting, so the early return above makes repeat calls no-ops
        // and later calls see the producer as closed.
        isClosed = true
        stopTrack()
        // These two reasons emit Close without an offer; any other reason first asks the handler
        // for an offer for localId and sends it with the Close command.
        if (reason == "transport closed" || reason == "disconnection cleanup") {
            observer.emit(CommandEvent(Command.Close(reason)))
        } else {
            val offer = handler.requestOffer(localId)
            observer.emit(CommandEvent(Command.Close(reason, offer)))
        }
    }

    @Throws(Exception::class)
    suspend fun getStats(): RtcStatsReport? {
        // error throws IllegalStateException, so callers get an exception rather than null once
        // closed.
        if (isClosed) error("Producer closed")
        return handler.fetchStats(localId)
    }

    suspend fun pause() {
        logger.info(
            "RtkMediaClient: Producer: pause() for $id"
        )
        if (isClosed) {
            logger.info("RtkMediaClient: Producer: pause(): Producer closed")
            return
        }
        isPaused = true

        if (disableTrackOnPause) {
            track?.enabled = false
        }
        if (zeroRtpOnPause) {
            // The handler sends nothing, but this.track is kept so resume can hand it back.
            handler.replaceTrack(localId, null)
        }

        observer.emit(CommandEvent(Command.Reset))
    }

    suspend fun replaceTrack(track: MediaTrack?) {
        logger.info("RtkMediaClient: BaseProducer: replaceTrack() with ${track?.id}")
        if (isClosed) {
            // A caller's track given to a closed producer is still stopped when stopTracks is set,
            // before the exception is thrown.
            if (track != null && stopTracks) {
                try {
                    track.stop()
                } catch (error: Exception) {
                    logger.error("RtkMediaClient: BaseProducer: error on replaceTrack(): ${error.message}")
                }
            }
            error("Producer closed")
        }
        if (track != null && track.readyState is TrackState.Ended) {
            error("Track ended")
        }
        // Compared by equality, so passing the current track, or null while already null, changes
        // nothing.
        if (track == this.track) {
            logger.info("RtkMediaClient: BaseProducer: replaceTrack(): Same track, ignored")
            return
        }
        // While paused with zeroRtpOnPause, the handler keeps null; the new track is only stored
        // and reaches the handler on resume.
        if (!zeroRtpOnPause || !isPaused) {
            handler.replaceTrack(localId, track)
        }

        // Runs before the assignment below, so it stops the old track, not the new one.
        stopTrack()

        this.track = track

        if (disableTrackOnPause) {
            // Keeps the new track's enabled flag matching the paused state, e.g. false while
            // paused.
            this.track?.enabled = !isPaused
        }
        scope.launch {
            collectTrackEnded()
        }
    }

    suspend fun resume() {
        logger.info(
            "RtkMediaClient: Producer: resume() for $id"
        )
        if (isClosed) {
            logger.info("RtkMediaClient: Producer: resume(): Producer closed")
            return
        }
        isPaused = false
        if (disableTrackOnPause) {
            track?.enabled = true
        }
        if (zeroRtpOnPause) {
            // Restores the stored track, including one set by replaceTrack during the pause.
            handler.replaceTrack(localId, track)
        }

        observer.emit(CommandEvent(Command.Stop))
    }

    override fun toString(): String {
        return "Producer(id='$id', localId='$localId', closed=$isClosed, handler=$handler, track=$track, kind=$kind, paused=$isPaused, maxSpatialLayer=$maxSpatialLayer, stopTracks=$stopTracks, disableTrackOnPause=$disableTrackOnPause, zeroRtpOnPause=$zeroRtpOnPause, appData=$appData, observer=$observer)"
    }


    init {
        scope.launch {
            collectTrackEnded()
        }
    }
}
