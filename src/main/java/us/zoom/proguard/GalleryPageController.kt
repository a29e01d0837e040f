package us.zoom.proguard

import android.content.Context
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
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

    companion object {
        const val STREAMS_PER_PAGE = 4

        fun pagesFor(streamCount: Int): Int = (streamCount + STREAMS_PER_PAGE - 1) / STREAMS_PER_PAGE
    }

    private val selectedPage = MutableStateFlow(0)
    private val page: StateFlow<Int> = selectedPage

    // When the streams shrink, the page index moves back onto the last page.
    private val pages: StateFlow<Int> = videoStreams
        .map { streams -> pagesFor(streams.size).also { count -> selectedPage.update { it.coerceIn(0, maxOf(count - 1, 0)) } } }
        .stateIn(scope, SharingStarted.Eagerly, pagesFor(videoStreams.value.size))

    fun currentPageIndexFlow(): StateFlow<Int> = page

    fun pageCountFlow(): StateFlow<Int> = pages

    fun pageItemsFlow(): StateFlow<List<StreamInfo>> = videoStreams

    fun turnToPreviousPage() = onPageSelected(page.value - 1)

    fun turnToNextPage() = onPageSelected(page.value + 1)

    /** Shows that page of the gallery; an index outside the pages changes nothing. */
    fun onPageSelected(index: Int) {
        if (index in 0 until pages.value) {
            selectedPage.value = index
        }
    }
}
