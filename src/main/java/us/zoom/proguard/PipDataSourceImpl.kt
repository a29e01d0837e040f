/*
 * Reads from the current SDK; the active speaker is the first video stream, or null when there are
 * no streams.
 */
package us.zoom.proguard

import kotlinx.coroutines.flow.StateFlow

class PipDataSourceImpl : PipDataSource {
    private val sdk get() = ZmMeetingLayoutModule.sdk

    override fun activeSpeaker(): String? = sdk.videoStreams.value.firstOrNull()
    override fun audioMuted(): StateFlow<Boolean> = sdk.audioMuted
}
