/*
 * Tests the share-source view model by driving ShareComponent directly (start, stop, resize and
 * receive) and reading the model's flows after idling the main looper, where its updates land.
 * Every test begins from a single share, set up in the @Before method. A viewer's Select intent
 * decides which share is displayed until that share stops, and then the display falls back to the
 * remaining one. Size and start events are reported only for the share currently displayed.
 */
package us.zoom.meeting

import android.os.Looper
import androidx.fragment.app.FragmentActivity
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import us.zoom.meeting.sharesource.viewmodel.ShareSourceViewModel
import us.zoom.meeting.sharesource.viewmodel.ShareSourceViewModel.Companion.getInstance
import us.zoom.proguard.ShareContentSize
import us.zoom.proguard.ShareSourceControlIntent
import us.zoom.share.base.ShareComponent

/** The meeting activity's share source view model over the share engine's stand-in. */
@RunWith(RobolectricTestRunner::class)
class ShareSourceViewModelTest {
    private lateinit var viewModel: ShareSourceViewModel

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * The user name of the displayed share, or null when none is displayed.
     */
    private fun shown() = viewModel.displayShareSubscriptionInfo.value?.userName

    @Before
    fun joinWithOneShare() {
        // ShareComponent is called statically, so leave runs first and each test starts from only
        // the one share started below.
        ShareComponent.leave()
        ShareComponent.startShare(1, 10L, "Ann", 1280, 720)
        viewModel = Robolectric.buildActivity(FragmentActivity::class.java).setup().get().getInstance()
        idle()
    }

    @Test
    fun theViewerPicksAShareAndTheNewestShowsOnceThePickEnds() {
        assertEquals("Ann", shown())

        ShareComponent.startShare(1, 11L, "Bob", 800, 600)
        idle()
        assertEquals(2, viewModel.shareSourceList.value?.sources?.size)
        // A second share starting does not take over the display on its own.
        assertEquals("Ann", shown())

        viewModel.sendIntent(ShareSourceControlIntent.Select(viewModel.shareSourceList.value!!.sources[1]))
        idle()
        // Selecting the second source in the list switches the display to it.
        assertEquals("Bob", shown())

        ShareComponent.stopShare(1, 11L)
        idle()
        // When the selected share stops, the display returns to the share that remains.
        assertEquals("Ann", shown())
    }

    @Test
    fun onlyTheShownShareReportsItsSizeAndStartAndTheSizeClearsWhenItIsNoLongerShown() {
        ShareComponent.startShare(1, 11L, "Bob", 800, 600)
        ShareComponent.resize(1, 11L, 640, 480)
        ShareComponent.receive(1, 11L)
        idle()
        // The second share is not displayed, so its resize and receive produce no start event.
        assertFalse(viewModel.normalShareStartFlow.replayCache.isNotEmpty())

        ShareComponent.resize(1, 10L, 1920, 1080)
        ShareComponent.receive(1, 10L)
        idle()
        // Once the displayed share resizes and receives, the size event carries its 1920 x 1080
        // with its two ids.
        assertEquals(ShareContentSize(1, 10L, 1920, 1080), runBlocking { viewModel.shareContentSizeEventFlow.first() })
        assertEquals(listOf(true), viewModel.normalShareStartFlow.replayCache)

        viewModel.sendIntent(ShareSourceControlIntent.Select(viewModel.shareSourceList.value!!.sources[1]))
        idle()
        // After the other share is selected, the first share's size no longer applies, and the
        // size flow's first value is null.
        assertEquals(null, runBlocking { viewModel.shareContentSizeEventFlow.first() })
    }
}
