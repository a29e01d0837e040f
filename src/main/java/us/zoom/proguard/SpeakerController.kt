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
 * Controller of the speaker scene: the active speaker's stream, and the other streams in a stripe
 * turned page by page, STREAMS_PER_PAGE at a time. The page index stays within the page count.
 */
class SpeakerController(
    override val context: Context?,
    private val activeSpeaker: StateFlow<SpeakerStream?>,
    private val videoStreams: StateFlow<List<SpeakerStream>>,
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

    fun speakerStream(): StateFlow<SpeakerStream?> = activeSpeaker

    fun stripeStreams(): StateFlow<List<SpeakerStream>> = videoStreams

    fun currentPageIndex(): StateFlow<Int> = page

    fun pageCount(): StateFlow<Int> = pages

    fun prevPage() = onPageChanged(page.value - 1)

    fun nextPage() = onPageChanged(page.value + 1)

    /** Shows that page of the stripe; an index outside the pages changes nothing. */
    fun onPageChanged(index: Int) {
        if (index in 0 until pages.value) {
            selectedPage.value = index
        }
    }
}
