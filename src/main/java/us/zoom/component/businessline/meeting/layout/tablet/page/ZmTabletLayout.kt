/*
 * Lays out the tablet meeting screen from five child pages keyed by route strings. The init block
 * builds that route map once, and MainPage reads pages from it on every composition. The main area
 * stacks the root, control and tip pages. A right panel with a drag bar appears only while the
 * controller's right-side state has a non-empty route. The popup page is emitted after that split.
 * Each new route is forwarded to the shared right-side controller.
 */
package us.zoom.component.businessline.meeting.layout.tablet.page

import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.draggable
import androidx.compose.foundation.gestures.rememberDraggableState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import us.zoom.component.businessline.meeting.layout.common.page.ZmMeetingControlPage
import us.zoom.component.businessline.meeting.layout.common.page.ZmMeetingPopupPage
import us.zoom.component.businessline.meeting.layout.common.page.ZmMeetingTipPage
import us.zoom.component.businessline.meeting.layout.common.ui.VerticalTouchBar
import us.zoom.component.businessline.meeting.layout.tablet.controller.ZmTabletLayoutController
import us.zoom.component.clientbase.uicore.compose.ZmAbsComposePage
import us.zoom.proguard.PageHost
import us.zoom.proguard.ZmMeetingLayoutModule
import java.util.LinkedHashMap

/**
 * 平板布局页面
 *
 */
internal class ZmTabletLayout(
    private val controller: ZmTabletLayoutController,
    private val host: PageHost,
    private val parentPage: ZmAbsComposePage?
) : ZmAbsComposePage(controller, host, parentPage) {

    companion object {
        private const val TAG = "ZmTabletLayout"

        /**
         * Each route constant is a key into the pages map filled in init and read back in
         * MainPage.
         */
        val ROOT_ROUTE = "root_route" // 主页面路由

        val RIGHT_SIDE_ROUTE = "right_side_route" // 右侧面板路由

        val CTRL_ROUTE = "ctrl_route" // 控制栏路由

        val TIP_ROUTE = "tip_route" // 提示路由

        val POPUP_ROUTE = "popup_route" // 弹窗路由

        // 右侧面板默认宽度
        private val RIGHT_PANEL_WIDTH = 300.dp
    }

    /**
     * The same controller drives the right-side page built in init and receives route updates from
     * MainPage's LaunchedEffect.
     */
    private val rightSideController = ZmMeetingLayoutModule.layout.controllers.rightSidePageController

    init {
        // LinkedHashMap keeps entries in insertion order, and pages is only assigned after every
        // entry is in place.
        val pageMap = LinkedHashMap<String, ZmAbsComposePage>()
        pageMap[ROOT_ROUTE] =
            ZmTabletRootPage(ZmMeetingLayoutModule.layout.controllers.tabletRootPageController, host, this)
        pageMap[RIGHT_SIDE_ROUTE] = ZmTabletRightSidePage(rightSideController, host, this)
        pageMap[CTRL_ROUTE] =
            ZmMeetingControlPage(ZmMeetingLayoutModule.layout.controllers.controlPageController, host, this)
        pageMap[TIP_ROUTE] =
            ZmMeetingTipPage(ZmMeetingLayoutModule.layout.controllers.tipPageController, host, this)
        pageMap[POPUP_ROUTE] =
            ZmMeetingPopupPage(ZmMeetingLayoutModule.layout.controllers.popupPageController, host, this)
        pages = pageMap
    }

    @Composable
    override fun MainPage() {
        super.MainPage()

        // Holds the accumulated horizontal drag in pixels and is remembered across recompositions.
        // A rightward drag therefore narrows the panel.
        var rightDragOffset by remember { mutableStateOf(0f) }
        val density = LocalDensity.current
        val rightDragDpOffset = with(density) { rightDragOffset.toDp() }
        // For example, an offset of 150 px at density 2 gives 75 dp, so the panel becomes 300 − 75
        // = 225 dp wide.
        val rightPanelWidth = RIGHT_PANEL_WIDTH - rightDragDpOffset

        val rightSidePageState by controller.rightSidePageState.collectAsStateWithLifecycle()
        val rightSidePageRoute = rightSidePageState.route
        Row(Modifier.fillMaxSize()) {
            // weight(1f) gives this area whatever width is left after the touch bar and the right
            // panel.
            Box(Modifier.fillMaxHeight().weight(1f)) {
                // Later children of a Box are drawn over earlier ones, so the tip page sits above
                // the control page, which sits above the root page.
                pages?.get(ROOT_ROUTE)?.MainPage()
                pages?.get(CTRL_ROUTE)?.MainPage()
                pages?.get(TIP_ROUTE)?.MainPage()
            }

            // 是否显示右侧面板
            if (rightSidePageRoute.isNotEmpty()) {
                VerticalTouchBar(
                    Modifier
                        .padding(4.dp)
                        .align(Alignment.CenterVertically)
                        .draggable(
                            rememberDraggableState {
                                // Each drag delta is in pixels and is added directly to the
                                // offset.
                                rightDragOffset += it
                            },
                            Orientation.Horizontal
                        )
                )
                Box(Modifier.fillMaxHeight().width(rightPanelWidth)) {
                    pages?.get(RIGHT_SIDE_ROUTE)?.MainPage()
                }
            }
        }
        // Emitted outside the Row, so the popup page is not limited to either column.
        pages?.get(POPUP_ROUTE)?.MainPage()

        // 通知右侧面板切换路由
        LaunchedEffect(rightSidePageRoute) {
            rightSideController.updateRoute(rightSidePageRoute)
        }
    }

}
