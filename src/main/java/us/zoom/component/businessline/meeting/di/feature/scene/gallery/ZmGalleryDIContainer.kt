/*
 * Builds the gallery page's controller on first access. It hands the controller the application
 * context, the main scope and a state flow of StreamInfo lists derived from the SDK's video stream
 * ids.
 */
package us.zoom.component.businessline.meeting.di.feature.scene.gallery

import android.content.Context
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import us.zoom.proguard.GalleryPageController
import us.zoom.proguard.MeetingEventBus
import us.zoom.proguard.MeetingSdk
import us.zoom.proguard.StreamInfo

/** Dependency container for the gallery scene: every participant's stream. */
class ZmGalleryDIContainer(
    private val appCtx: Context,
    private val sdk: MeetingSdk,
    private val eventBus: MeetingEventBus,
    private val mainScope: CoroutineScope,
) {
    val galleryPageController: GalleryPageController by lazy {
        // Each id list becomes a StreamInfo list. The flow starts eagerly with the current ids
        // already mapped, so its value holds before anything collects.
        val streams = sdk.videoStreams.map { ids -> ids.map(::StreamInfo) }
            .stateIn(mainScope, SharingStarted.Eagerly, sdk.videoStreams.value.map(::StreamInfo))
        GalleryPageController(appCtx, streams, mainScope)
    }
}
