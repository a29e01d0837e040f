package us.zoom.proguard

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update

/**
 * The pages of a scene's streams, STREAMS_PER_PAGE at a time, and the page shown; the page index
 * stays within the page count.
 */
class StreamPager(streams: StateFlow<List<*>>, scope: CoroutineScope) {

    companion object {
        const val STREAMS_PER_PAGE = 4

        fun pagesFor(streamCount: Int): Int = (streamCount + STREAMS_PER_PAGE - 1) / STREAMS_PER_PAGE
    }

    private val selectedPage = MutableStateFlow(0)
    val page: StateFlow<Int> = selectedPage

    // When the streams shrink, the page index moves back onto the last page.
    val pages: StateFlow<Int> = streams
        .map { list -> pagesFor(list.size).also { count -> selectedPage.update { it.coerceIn(0, maxOf(count - 1, 0)) } } }
        .stateIn(scope, SharingStarted.Eagerly, pagesFor(streams.value.size))

    /** Shows that page; an index outside the pages changes nothing. */
    fun select(index: Int) {
        if (index in 0 until pages.value) {
            selectedPage.value = index
        }
    }
}
