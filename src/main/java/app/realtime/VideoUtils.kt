package app.realtime

import app.participant.Participant
import com.mireto.realtimekit.platform.VideoView

/**
 * Hands out one video view per participant (VideoViewManager on Android).
 */
interface VideoUtils {
    fun getParticipantView(participant: Participant): VideoView

    fun getScreenShareView(participant: Participant): VideoView

    fun destroyAll()

    fun removeScreenShare(participant: Participant)

    fun removeParticipant(participant: Participant)

    fun getSelfView(): VideoView
}
