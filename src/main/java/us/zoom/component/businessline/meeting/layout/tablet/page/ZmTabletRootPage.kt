/*
 * Chooses between the speaker and gallery scenes from the controller's layout mode and draws the
 * alert page over the chosen one. The three child pages are built once in init, so both scenes
 * exist even while only one shows. The layout mode is collected with lifecycle awareness, so the
 * choice updates only while the lifecycle is at least STARTED.
 */
package us.zoom.component.businessline.meeting.layout.tablet.page

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import us.zoom.component.businessline.meeting.api.enums.IRootPageLayout
import us.zoom.component.businessline.meeting.feature.scene.gallery.page.ZmGalleryPage
import us.zoom.component.businessline.meeting.feature.scene.speaker.page.ZmSpeakerPage
import us.zoom.component.businessline.meeting.layout.common.page.ZmMeetingAlertPage
import us.zoom.component.businessline.meeting.layout.tablet.controller.ZmTabletRootPageController
import us.zoom.component.clientbase.uicore.compose.ZmAbsComposePage
import us.zoom.proguard.PageHost
import us.zoom.proguard.ZmMeetingLayoutModule

/** The tablet layout's root page: the speaker or gallery scene, as the layout mode says, with alerts over it. */
class ZmTabletRootPage(
    private val controller: ZmTabletRootPageController,
    private val host: PageHost,
    private val parentPage: ZmAbsComposePage?,
) : ZmAbsComposePage(controller, host, parentPage) {

    companion object {
        private const val SPEAKER_ROUTE = "speaker_route"
        private const val GALLERY_ROUTE = "gallery_route"
        private const val ALERT_ROUTE = "alert_route"
    }

    init {
        // The speaker and gallery controllers come from the shared layout module's feature
        // accessors. Only the alert controller comes from this page's controller.
        val features = ZmMeetingLayoutModule.features
        pages = mapOf(
            SPEAKER_ROUTE to ZmSpeakerPage(features.speakerContainerAccessor.speakerController, host, this),
            GALLERY_ROUTE to ZmGalleryPage(features.galleryContainerAccessor.galleryPageController, host, this),
            ALERT_ROUTE to ZmMeetingAlertPage(controller.alertController, host, this),
        )
    }

    @Composable
    override fun MainPage() {
        super.MainPage()
        val layout by controller.layoutMode.collectAsStateWithLifecycle()
        Box(Modifier.fillMaxSize()) {
            // Any mode but Gallery, including Speaker and None, shows the speaker scene.
            pages?.get(if (layout == IRootPageLayout.Gallery) GALLERY_ROUTE else SPEAKER_ROUTE)?.MainPage()
            // Drawn after the scene so alerts lie on top of it.
            pages?.get(ALERT_ROUTE)?.MainPage()
        }
    }
}
