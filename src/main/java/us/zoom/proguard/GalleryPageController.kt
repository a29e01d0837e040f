package us.zoom.proguard

import android.content.Context
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.flow.StateFlow
import us.zoom.component.clientbase.uicore.compose.ZmAbsComposePageController

/**
 * Controller of the gallery scene: every participant's stream, shown STREAMS_PER_PAGE at a time and
 * turned page by page. The page index stays within the page count.
 */
class GalleryPageController(
    override val context: Context?,
    private val videoStreams: StateFlow<List<StreamInfo>>,
    scope: CoroutineScope = MainScope(),
) : ZmAbsComposePageController() {

    private val pager = StreamPager(videoStreams, scope)

    fun currentPageIndexFlow(): StateFlow<Int> = pager.page

    fun pageCountFlow(): StateFlow<Int> = pager.pages

    fun pageItemsFlow(): StateFlow<List<StreamInfo>> = videoStreams

    fun turnToPreviousPage() = onPageSelected(pager.page.value - 1)

    fun turnToNextPage() = onPageSelected(pager.page.value + 1)

    /** Shows that page of the gallery; an index outside the pages changes nothing. */
    fun onPageSelected(index: Int) = pager.select(index)
}
