package app.meeting4

import app.host.ParticipantController
import app.participant2.SelfController

/** The room's participants and the local participant, as the call session updates them. */
interface RoomSession {
    fun participantController(): ParticipantController

    fun selfController(): SelfController
}
