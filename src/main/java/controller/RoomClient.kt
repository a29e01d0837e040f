package controller

import app.participant.RealtimeKitMeeting
import livestream.LivestreamControllerApi

/**
 * The meeting's controller container as its parts see it: each part is handed this and reaches the
 * meeting and the other controllers through it.
 */
interface RoomClient {
    val meeting: RealtimeKitMeeting

    val livestreamController: LivestreamControllerApi
}
