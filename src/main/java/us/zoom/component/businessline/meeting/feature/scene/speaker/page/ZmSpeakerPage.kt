/*
 * Shows a speaker video below an optional paged stripe of other streams, with all state read from
 * the controller. MainPage collects the selected stream and the stripe list as lifecycle-aware
 * state and recomposes when either changes. StripeVideo also collects the page index and page
 * count. It enables the previous and next buttons from those values. Button clicks and stripe page
 * changes go back to the controller, which owns the paging state.
 */
package us.zoom.component.businessline.meeting.feature.scene.speaker.page

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import us.zoom.component.businessline.meeting.feature.scene.speaker.ui.TurnPageButton
import us.zoom.component.businessline.meeting.feature.scene.speaker.ui.ZmSpeakerView
import us.zoom.component.businessline.meeting.feature.scene.speaker.ui.ZmStripeView
import us.zoom.component.clientbase.uicore.compose.ZmAbsComposePage
import us.zoom.proguard.SpeakerStream
import us.zoom.proguard.SpeakerController
import us.zoom.proguard.PageHost
import us.zoom.videomeetings.R

class ZmSpeakerPage(
    private val controller: SpeakerController, private val host: PageHost,
    private val composePage: ZmAbsComposePage?
) : ZmAbsComposePage(controller, host, composePage) {

    companion object {
        private const val TAG = "ZmSpeakerPage"
        /**
         * Fixed height of the stripe row, so the speaker view below gets the rest of the column.
         */
        private const val STRIPE_HEIGHT_DP = 240
    }

    @Composable
    override fun MainPage() {
        // Runs the base page's content before this page lays out its own column.
        super.MainPage()

        val selectedStream by controller.speakerStream().collectAsStateWithLifecycle()
        val streamList by controller.stripeStreams().collectAsStateWithLifecycle()

        Column(
            modifier = Modifier.fillMaxSize()
        ) {
            // With an empty list the stripe is left out, and the speaker view takes the whole
            // column.
            if (streamList.size > 0) {
                StripeVideo(streamList)
            }

            // A null selection draws no speaker view, so only the stripe (if any) is shown.
            selectedStream?.let { stream ->
                ZmSpeakerView(
                    modifier = Modifier.fillMaxSize(),
                    id = stream
                )
            }
        }
    }

    @Composable
    private fun StripeVideo(streamList: List<SpeakerStream>) {
        val currentPage by controller.currentPageIndex().collectAsStateWithLifecycle()
        val pageCount by controller.pageCount().collectAsStateWithLifecycle()

        // The stripe height is given in dp
        val height = STRIPE_HEIGHT_DP.dp
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(height)
                .padding(horizontal = 100.dp),
            horizontalArrangement = Arrangement.Absolute.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Page indexes start at 0, so the previous button is disabled on the first page.
            TurnPageButton(
                enabled = currentPage > 0,
                nameId = R.string.zm_ax_polling_btn_prev_307501,
                iconId = R.drawable.icon_gallery_turn_left,
            ) {
                controller.prevPage()
            }
            Spacer(modifier = Modifier.width(4.dp))
            // weight(1f) gives the stripe the width left between the buttons and spacers.
            // onPageChanged keeps the controller's index in step when the stripe itself changes
            // page.
            ZmStripeView(
                modifier = Modifier
                    .fillMaxHeight()
                    .weight(1f),
                pageIndex = currentPage,
                streams = streamList
            ) { page ->
                controller.onPageChanged(page)
            }
            Spacer(modifier = Modifier.width(4.dp))
            // With pageCount 3 and currentPage 2, the check is 2 < 2, so the button is disabled.
            // With pageCount 0 it compares against -1 and stays disabled.
            TurnPageButton(
                enabled = currentPage < pageCount - 1,
                nameId = R.string.zm_ax_polling_btn_next_307501,
                iconId = R.drawable.icon_gallery_turn_right,
            ) {
                controller.nextPage()
            }
        }
    }
}
