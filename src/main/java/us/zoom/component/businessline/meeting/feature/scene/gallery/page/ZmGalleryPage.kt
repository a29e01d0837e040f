/*
 * Shows one page of a paged gallery. The controller's flows supply the current page index, the
 * page count and the items for that page, and the page recomposes whenever any of them emits.
 * Nothing is drawn while the index is negative or the item list is empty. The controller owns the
 * paging state: the previous and next buttons call into it, and page changes reported by the
 * gallery view go to onPageSelected.
 */
package us.zoom.component.businessline.meeting.feature.scene.gallery.page

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import us.zoom.component.businessline.meeting.feature.scene.gallery.ui.TurnPageButton
import us.zoom.component.businessline.meeting.feature.scene.gallery.ui.ZmGalleryView
import us.zoom.component.clientbase.uicore.compose.ZmAbsComposePage
import us.zoom.proguard.GalleryPageController
import us.zoom.proguard.PageHost
import us.zoom.videomeetings.R

class ZmGalleryPage(
    private val controller: GalleryPageController,
    private val host: PageHost,
    private val parentPage: ZmAbsComposePage?
) : ZmAbsComposePage(controller, host, parentPage) {

    companion object {
        private const val TAG = "ZmGalleryPage"
    }

    @Composable
    override fun MainPage() {
        super.MainPage()
        // collectAsStateWithLifecycle collects only while the lifecycle is at least STARTED, so
        // updates pause while the page is not visible.
        val currentIndex by controller.currentPageIndexFlow().collectAsStateWithLifecycle()
        val pageCount by controller.pageCountFlow().collectAsStateWithLifecycle()
        val pageItems by controller.pageItemsFlow().collectAsStateWithLifecycle()
        if (currentIndex >= 0 && pageItems.isNotEmpty()) {
            Row(
                modifier = Modifier.fillMaxSize(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Shows the position as one-based index over total. For example, index 0 with 3
                // pages gives "1/3", and both buttons receive this text.
                val pageTextId = "${currentIndex + 1}/$pageCount"
                if (pageCount > 1) {
                    // The button is disabled only on the first page: index 0 gives false, while
                    // index 2 gives true.
                    TurnPageButton(
                        enabled = currentIndex > 0,
                        nameId = R.string.zm_ax_polling_btn_prev_307501,
                        iconId = R.drawable.icon_gallery_turn_left,
                        pageTxt = pageTextId,
                        onClick = {
                            controller.turnToPreviousPage()
                        }
                    )
                }
                Spacer(modifier = Modifier.width(4.dp))
                // weight(1f) gives the gallery all the row width left over after the buttons and
                // the two 4.dp spacers. Its callback argument is forwarded to the controller as
                // the selected page index.
                ZmGalleryView(
                    modifier = Modifier
                        .fillMaxHeight()
                        .weight(1f),
                    pageIndex = currentIndex,
                    streams = pageItems,
                    onPageCountChanged = { newPageIndex ->
                        controller.onPageSelected(newPageIndex)
                    }
                )
                Spacer(modifier = Modifier.width(4.dp))
                if (pageCount > 1) {
                    // The button stays enabled until the last page. With 3 pages, index 1 gives 1
                    // < 2, so it is enabled, while index 2 gives false.
                    TurnPageButton(
                        enabled = currentIndex < pageCount - 1,
                        nameId = R.string.zm_ax_polling_btn_next_307501,
                        iconId = R.drawable.icon_gallery_turn_right,
                        pageTxt = pageTextId,
                        onClick = {
                            controller.turnToNextPage()
                        }
                    )
                }
            }
        }
    }
}
