package us.zoom.proguard

import android.content.Context
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.flow.StateFlow
import us.zoom.component.clientbase.uicore.compose.ZmAbsComposePageController

/**
 * Controller of the speaker scene: the active speaker's stream, and the other streams in a stripe
 * turned page by page, STREAMS_PER_PAGE at a time. The page index stays within the page count.
 */
class SpeakerController(
    override val context: Context?,
    private val activeSpeaker: StateFlow<SpeakerStream?>,
    private val videoStreams: StateFlow<List<SpeakerStream>>,
    scope: CoroutineScope = MainScope(),
) : ZmAbsComposePageController() {

    private val pager = StreamPager(videoStreams, scope)

    fun speakerStream(): StateFlow<SpeakerStream?> = activeSpeaker

    fun stripeStreams(): StateFlow<List<SpeakerStream>> = videoStreams

    fun currentPageIndex(): StateFlow<Int> = pager.page

    fun pageCount(): StateFlow<Int> = pager.pages

    fun prevPage() = onPageChanged(pager.page.value - 1)

    fun nextPage() = onPageChanged(pager.page.value + 1)

    /** Shows that page of the stripe; an index outside the pages changes nothing. */
    fun onPageChanged(index: Int) = pager.select(index)
}
