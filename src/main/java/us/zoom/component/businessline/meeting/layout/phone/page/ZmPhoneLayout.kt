/*
 * Builds a phone meeting screen from four child pages stored by route key, and arranges them
 * according to the current screen fold mode. The init block creates the route-to-page map once.
 * Each child gets its controller from ZmMeetingLayoutModule, the shared host and this layout as
 * its parent. MainPage reads foldModeState.value and picks one of three layout functions. Tabletop
 * stacks two halves vertically, Book puts them side by side, and any other mode emits all four
 * pages directly.
 */
package us.zoom.component.businessline.meeting.layout.phone.page

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import us.zoom.component.businessline.meeting.layout.common.page.ZmMeetingControlPage
import us.zoom.component.businessline.meeting.layout.common.page.ZmMeetingPopupPage
import us.zoom.component.businessline.meeting.layout.common.page.ZmMeetingTipPage
import us.zoom.component.clientbase.uicore.ScreenFoldMode
import us.zoom.component.clientbase.uicore.compose.ZmAbsComposePage
import us.zoom.proguard.PageHost
import us.zoom.proguard.PhoneLayoutController
import us.zoom.proguard.PrismSpacer
import us.zoom.proguard.PrismVerticalSpacer
import us.zoom.proguard.ZmMeetingLayoutModule

class ZmPhoneLayout(
    private val controller: PhoneLayoutController,
    private val host: PageHost,
    private val parentPage: ZmAbsComposePage?,
) : ZmAbsComposePage(controller, host, parentPage) {

    companion object {
        private const val TAG = "ZmPhoneLayout"

        private const val rootRoute = "root_route"
        private const val ctrlRoute = "ctrl_route"
        private const val tipRoute = "tip_route"
        private const val popupRoute = "popup_route"

        /**
         * These getters expose the private route constants, so other code can name pages with the
         * same keys that index the pages map.
         */
        fun getControlRoute(): String = ctrlRoute

        fun getPopupRouteName(): String = popupRoute

        fun getRootRouteName(): String = rootRoute

        fun getTipRouteName(): String = tipRoute
    }

    init {
        // The lookups below use these same constants as keys. A route missing from this map is
        // skipped without error, because every lookup goes through safe calls on pages.
        pages = mapOf(
            rootRoute to ZmPhoneRootPage(
                ZmMeetingLayoutModule.layout.controllers.rootPageController, host, this
            ),
            ctrlRoute to ZmMeetingControlPage(
                ZmMeetingLayoutModule.layout.controllers.controlPageController, host, this
            ),
            tipRoute to ZmMeetingTipPage(
                ZmMeetingLayoutModule.layout.controllers.tipPageController, host, this
            ),
            popupRoute to ZmMeetingPopupPage(
                ZmMeetingLayoutModule.layout.controllers.popupPageController, host, this
            ),
        )
    }

    @Composable
    override fun MainPage() {
        super.MainPage()

        // Only Tabletop and Book get split layouts; every other ScreenFoldMode value falls through
        // to the flat layout.
        when (foldModeState.value) {
            ScreenFoldMode.Tabletop -> {
                layoutForTabletopMode()
            }
            ScreenFoldMode.Book -> {
                layoutForBookMode()
            }
            else -> {
                layoutForFlatMode()
            }
        }
    }

    @Composable
    private fun layoutForTabletopMode() {
        Column(modifier = Modifier.fillMaxSize()) {
            // Both halves carry weight 1.0f, so the height left after the spacer is split evenly
            // between the root/tip half and the control/popup half.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1.0f)
            ) {
                // Layout for root and tip page
                pages?.get(rootRoute)?.MainPage()
                // The tip page comes after the root page in the same Box, so Box stacks it on top
                // of the root page.
                pages?.get(tipRoute)?.MainPage()
            }
            PrismVerticalSpacer(
                10f,
                Modifier,
            )
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1.0f)
            ) {
                // Layout for control and popup page
                pages?.get(ctrlRoute)?.MainPage()
                // The popup page is composed after the control page, so it is drawn over the
                // control page in this half.
                pages?.get(popupRoute)?.MainPage()
            }
        }
    }

    @Composable
    private fun layoutForFlatMode() {
        // No wrapping layout is used here, so the four pages go straight into whatever layout
        // hosts MainPage, in the order root, control, tip, popup.
        pages?.get(rootRoute)?.MainPage()
        pages?.get(ctrlRoute)?.MainPage()
        pages?.get(tipRoute)?.MainPage()
        pages?.get(popupRoute)?.MainPage()
    }

    @Composable
    private fun layoutForBookMode() {
        Row(modifier = Modifier.fillMaxSize()) {
            Box(
                modifier = Modifier
                    .fillMaxHeight()
                    .weight(1.0f)
            ) {
                // Layout for root and tip page
                pages?.get(rootRoute)?.MainPage()
                pages?.get(tipRoute)?.MainPage()
            }
            // This is the horizontal counterpart of the tabletop spacer. It leaves the same 10f
            // gap between the two equally weighted columns.
            PrismSpacer(
                10f,
                Modifier,
            )
            Box(
                modifier = Modifier
                    .fillMaxHeight()
                    .weight(1.0f)
            ) {
                // Layout for control and popup page
                pages?.get(ctrlRoute)?.MainPage()
                pages?.get(popupRoute)?.MainPage()

            }
        }
    }

}
