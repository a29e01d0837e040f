/*
 * Shows a floating toolbar built from the controller's UI state, and closes the page through the
 * host when the controller sends a close event.
 */
package us.zoom.component.businessline.meeting.feature.bar.tool.page

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import us.zoom.component.businessline.meeting.feature.bar.tool.controller.ZmToolbarPageController
import us.zoom.component.businessline.meeting.feature.bar.tool.ui.FloatingToolbar
import us.zoom.component.clientbase.uicore.compose.ZmAbsComposePage
import us.zoom.proguard.ClosePageRequest
import us.zoom.proguard.PageHost
import us.zoom.proguard.ZmToolbarEvent

class ZmToolbarPage(
    private val controller: ZmToolbarPageController,
    private val host: PageHost,
    private val parentPage: ZmAbsComposePage?,
) : ZmAbsComposePage(controller, host, parentPage) {
    companion object {
        private const val TAG = "ZmToolbarPage"
    }

    @Composable
    override fun MainPage() {
        super.MainPage()
        // Recomposes with each new uiState value, collected only while the lifecycle is active.
        val state by controller.uiState.collectAsStateWithLifecycle()
        // The start, middle and end item groups of the state go straight to the toolbar's matching
        // slots.
        FloatingToolbar(
            itemsStart = state.itemsStart,
            itemsMiddle = state.itemsMiddle,
            itemsEnd = state.itemsEnd
        )
        // Close the page when the controller asks for it.
        LaunchedEffect(true) {
            // The effect key is constant, so this collection starts once when the page enters
            // composition, is not restarted on recomposition, and is cancelled when the page
            // leaves composition.
            controller.events.collect {
                when(it) {
                    is ZmToolbarEvent.ClosePage -> {
                        host.requestClosePage(ClosePageRequest(true))
                    }
                }
            }
        }
    }
}
