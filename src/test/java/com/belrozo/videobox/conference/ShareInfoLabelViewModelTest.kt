/*
 * Checks ShareInfoLabelViewModel's two labels, the waiting message and the sharer's name, as
 * intents drive them. Each test builds the data source, repository, use case and view model by
 * hand. It then writes values into the data source's waitingMessage and shareUserName, and idles
 * the Robolectric main looper so the collected values and any delayed work reach the view model's
 * state. Start is sent before the values change, and Stop ends the following of the waiting
 * message.
 */
package com.belrozo.videobox.conference

import android.os.Looper
import com.belrozo.videobox.conference.ui.fragment.presentmode.infolabel.viewmodel.ShareInfoLabelViewModel
import com.belrozo.videobox.conference.ui.fragment.presentmode.infolabel.viewmodel.datasource.ShareInfoLabelDataSource
import com.belrozo.videobox.conference.ui.fragment.presentmode.infolabel.viewmodel.usecase.ShareInfoLabelUseCase
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import us.zoom.proguard.ShareInfoLabelRepository
import us.zoom.proguard.ShareInfoLabelShareUserIntent
import us.zoom.proguard.ShareInfoLabelWaitingIntent

@RunWith(RobolectricTestRunner::class)
class ShareInfoLabelViewModelTest {
    @Test
    fun sharerNameShowsThenHidesFiveSecondsLater() {
        // The data source is built with null, and the test writes its values directly.
        val meeting = ShareInfoLabelDataSource(null)
        val viewModel = ShareInfoLabelViewModel(ShareInfoLabelUseCase(ShareInfoLabelRepository(meeting)))
        // The paused main looper runs posted work only when idled, which lets the test control
        // when the hide delay passes.
        val looper = shadowOf(Looper.getMainLooper())
        viewModel.handleIntent(ShareInfoLabelWaitingIntent.Start)

        meeting.waitingMessage.value = "Waiting for the host to share"
        meeting.shareUserName.value = "Ann"
        // Without this idle, the collected values would not yet be on the view model's state.
        looper.idle()
        assertEquals("Waiting for the host to share", viewModel.waitingInfo.value.waitingInfo)
        assertEquals("Ann", viewModel.shareUserInfo.value.userInfo)

        // At 4900 ms the name still shows. The next 100 ms reaches the 5000 ms mark, where it must
        // be hidden.
        looper.idleFor(Duration.ofMillis(4900))
        assertEquals("Ann", viewModel.shareUserInfo.value.userInfo)
        looper.idleFor(Duration.ofMillis(100))
        // A null userInfo means the label is hidden.
        assertEquals(null, viewModel.shareUserInfo.value.userInfo)

        // Showing it again on request brings the name back.
        viewModel.handleIntent(ShareInfoLabelShareUserIntent.Hide(false))
        looper.idle()
        assertEquals("Ann", viewModel.shareUserInfo.value.userInfo)
    }

    @Test
    fun stopEndsFollowingTheMeetingsWaitingMessage() {
        val meeting = ShareInfoLabelDataSource(null)
        val viewModel = ShareInfoLabelViewModel(ShareInfoLabelUseCase(ShareInfoLabelRepository(meeting)))
        val looper = shadowOf(Looper.getMainLooper())
        viewModel.handleIntent(ShareInfoLabelWaitingIntent.Start)
        meeting.waitingMessage.value = "Waiting for the host to share"
        // Idling here lets the first message arrive before Stop is sent.
        looper.idle()

        viewModel.handleIntent(ShareInfoLabelWaitingIntent.Stop)
        meeting.waitingMessage.value = "The host has left"
        looper.idle()
        // The old message remains, so Stop ended the following without clearing the label.
        assertEquals("Waiting for the host to share", viewModel.waitingInfo.value.waitingInfo)
    }
}
