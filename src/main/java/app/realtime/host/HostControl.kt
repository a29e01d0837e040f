package app.realtime.host

import app.meeting3.Result

/** The host actions a meeting host may take on other peers; [HostController] carries them out. */
interface HostControl {
    suspend fun muteVideo(peerId: String): Result

    suspend fun muteAudio(peerId: String): Result

    suspend fun muteAllAudio(mute: Boolean?): Result

    suspend fun pinPeer(peerId: String): Result

    suspend fun unpinPeer(): Result

    suspend fun kickAll(): Result

    suspend fun kickPeer(peerId: String): Result
}
