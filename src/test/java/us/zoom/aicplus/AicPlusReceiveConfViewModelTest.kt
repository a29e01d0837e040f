/*
 * Checks that AicPlusReceiveConfViewModel delivers events only to collectors present when each
 * event is sent. An event sent before any collection is lost, and repeated equal values are each
 * delivered rather than merged. Collection runs on Dispatchers.Main.immediate, which under
 * Robolectric runs on the main looper, so the test idles the looper after subscribing and again
 * after sending.
 */
package us.zoom.aicplus

import android.os.Looper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import us.zoom.aicplus.conf.viewmodel.AicPlusReceiveConfViewModel

@RunWith(RobolectricTestRunner::class)
class AicPlusReceiveConfViewModelTest {
    @Test
    fun relaysEventsToCurrentCollectorsOnly() {
        val viewModel = AicPlusReceiveConfViewModel()
        viewModel.keyboardDetectorHeight(100) // nobody collects yet: dropped

        val heights = mutableListOf<Int>()
        val hostChanges = mutableListOf<Boolean>()
        // The looper idles below drive this scope's coroutines.
        val scope = CoroutineScope(Dispatchers.Main.immediate)
        viewModel.keyboardDetectorHeightState.onEach { heights += it }.launchIn(scope)
        viewModel.hostChangeState.onEach { hostChanges += it }.launchIn(scope)
        // Idling here lets both collectors subscribe before any event is sent; otherwise the 240s
        // could be dropped like the 100.
        shadowOf(Looper.getMainLooper()).idle()

        viewModel.keyboardDetectorHeight(240)
        // The same value twice yields two entries, so equal values are not merged the way a
        // StateFlow would merge them.
        viewModel.keyboardDetectorHeight(240)
        viewModel.hostChange()
        shadowOf(Looper.getMainLooper()).idle()
        // Cancelling stops both collectors, so the lists no longer change before they are checked.
        scope.cancel()

        assertEquals(listOf(240, 240), heights)
        // hostChange takes no argument, and its one call arrives as a single true.
        assertEquals(listOf(true), hostChanges)
    }
}
