/*
 * Checks the order of lifecycle hooks in the base page controller by having each hook append its
 * name to a list. Calling activate twice runs prepare, load and activate only once. A clear issued
 * while the controller is active is held back and runs after unload. A fresh controller that is
 * only toggled stops after load and never reaches activate.
 */
package us.zoom.component

import android.content.Context
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import us.zoom.component.clientbase.uicore.compose.ZmAbsComposePageController

@RunWith(RobolectricTestRunner::class)
class ZmAbsComposePageControllerTest {
    private class RecordingController : ZmAbsComposePageController() {
        val steps = mutableListOf<String>()
        /**
         * A null context is enough, because the hooks only append to steps.
         */
        override val context: Context? = null
        override fun onPrepare() { steps += "prepare" }
        override fun onLoad() { steps += "load" }
        override fun onActivate() { steps += "activate" }
        override fun onDeactivate() { steps += "deactivate" }
        override fun onUnload() { steps += "unload" }
        override fun onClear() { steps += "clear" }
    }

    @Test
    fun walksTheLifecycleInOrderAndDefersClearUntilUnload() {
        val controller = RecordingController()
        controller.activate()
        controller.activate()
        assertEquals(listOf("prepare", "load", "activate"), controller.steps)

        controller.clear() // still active: deferred
        // The size stays at 3 because the deferred clear has not added a step yet.
        assertEquals(3, controller.steps.size)

        controller.unload()
        assertEquals(listOf("prepare", "load", "activate", "deactivate", "unload", "clear"), controller.steps)

        // A preloaded page only toggles between loaded and deactivated.
        val preloaded = RecordingController()
        preloaded.toggleActive()
        preloaded.unload()
        // Compared with the first controller, this sequence has no activate and no clear.
        assertEquals(listOf("prepare", "load", "deactivate", "unload"), preloaded.steps)
    }
}
