/*
 * Builds the speaker scene's controller on first access from two derived state flows: every video
 * stream id mapped to a SpeakerStream, and the first of those as the speaker.
 */
package us.zoom.component.businessline.meeting.di.feature.scene.speaker

import android.content.Context
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import us.zoom.proguard.MeetingEventBus
import us.zoom.proguard.MeetingSdk
import us.zoom.proguard.SpeakerController
import us.zoom.proguard.SpeakerStream

/** Dependency container for the speaker scene: the first stream speaks, the others fill the stripe. */
class ZmSpeakerDIContainer(
    private val appCtx: Context,
    private val sdk: MeetingSdk,
    private val eventBus: MeetingEventBus,
    private val mainScope: CoroutineScope,
) {
    val speakerController: SpeakerController by lazy {
        val streams = sdk.videoStreams.map { ids -> ids.map(::SpeakerStream) }
            .stateIn(mainScope, SharingStarted.Eagerly, sdk.videoStreams.value.map(::SpeakerStream))
        // An empty stream list makes the speaker null. Both flows start eagerly in mainScope with
        // the SDK's current ids, so their values hold before anyone collects.
        val speaker = streams.map { it.firstOrNull() }.stateIn(mainScope, SharingStarted.Eagerly, streams.value.firstOrNull())
        SpeakerController(appCtx, speaker, streams, mainScope)
    }
}
