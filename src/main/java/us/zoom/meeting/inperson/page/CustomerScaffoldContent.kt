/*
 * Draws the page's messages through ContentList in a scaffold body and sends taps on the list back
 * to the page.
 */
package us.zoom.meeting.inperson.page

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import kotlinx.coroutines.CoroutineScope
import us.zoom.meeting.inperson.ui.ContentList
import us.zoom.proguard.ZmChatMessage

internal class CustomerScaffoldContent(
    private val messages: List<ZmChatMessage>,
    private val listState: LazyListState,
    private val coroutineScope: CoroutineScope,
    private val page: ZmPersonalMeetingPage
) {
    @Composable
    operator fun invoke(innerPadding: PaddingValues) {
        // Applying the scaffold's inner padding keeps the list clear of the space the scaffold
        // reserves, and the click handler is rebuilt on each recomposition around the same page.
        ContentList(
            Modifier.padding(innerPadding),
            messages,
            listState,
            coroutineScope,
            CustomerScaffoldContentClick(page)
        )
    }
}
