package controller

import app.media2.RoomMediaController
import app.meeting2.FlutterNotifier
import app.participant.RealtimeKitMeeting
import app.participant2.SelfController
import app.realtime.PlatformUtilsProvider
import app.meeting5.MeetingContext
import kotlinx.coroutines.CoroutineScope
import rtc.ApiService
import livestream.LivestreamControllerApi
import socket2.SocketService

/**
 * The meeting's controller container as its parts see it: each part is handed this and reaches the
 * meeting and the other controllers through it.
 */
interface RoomClient {
    val meeting: RealtimeKitMeeting

    val livestreamController: LivestreamControllerApi

    val platformUtilsProvider: PlatformUtilsProvider

    val scope: CoroutineScope

    fun getApiService(): ApiService

    fun getMeetingInfo(): MeetingContext

    fun eventBus(): FlutterNotifier

    fun selfController(): SelfController

    fun getSocket(): SocketService

    fun getMediaRoomController(): RoomMediaController
}
