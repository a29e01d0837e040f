package us.zoom.proguard

import kotlinx.coroutines.flow.StateFlow

/** What the picture-in-picture window shows: the speaking user and whether the self user is muted. */
interface PipDataSource {
    fun activeSpeaker(): String?
    fun audioMuted(): StateFlow<Boolean>
}
