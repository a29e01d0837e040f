package app.plugin

import android.app.Application
import android.webkit.WebView
import app.participant.MeetingRoomTestBase
import backend.MeetingRoutes
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import plugin.realtime.RealtimePlugin

/** The class's whiteboard plugin: the presenter adds it, it opens for the learner, and its pages share a store through the room. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RtkPluginsTest : MeetingRoomTestBase() {

    /** What the plugin's page posts to the meeting, through the bridge its web view gives the page. */
    private fun RealtimePlugin.pagePosts(message: String) {
        val bridge = shadowOf(getWebView()).getJavascriptInterface("WebViewInterface")
        bridge.javaClass.getMethod("postMessage", String::class.java).apply { isAccessible = true }.invoke(bridge, message)
    }

    /** The last message the meeting posted to the plugin's page. */
    private fun WebView.lastMessage(): String? = shadowOf(this).lastEvaluatedJavascript

    @Test
    fun presenterAddsTheWhiteboardWhichOpensForTheLearnerAndItsStoreIsSharedThroughTheRoom() {
        val presenter = joinedMeeting(MeetingRoutes.participantToken("class-plugins-1", "Physics live class", "Ravi", "webinar_presenter"))
        val learner = joinedMeeting(MeetingRoutes.participantToken("class-plugins-1", "Physics live class", "Asha", "webinar_viewer"))
        val board = presenter.mediaService.getPluginStates().single { it.name == "Whiteboard" }

        assertEquals(null, board.activate())
        waitFor { learner.mediaService.getPlugins().isNotEmpty() && presenter.mediaService.getPlugins().isNotEmpty() }
        val learnersBoard = learner.mediaService.getPlugins().single()
        assertEquals("Whiteboard", learnersBoard.name)
        val learnersPage = learnersBoard.getWebView()!!
        assertTrue(shadowOf(learnersPage).lastLoadedUrl, shadowOf(learnersPage).lastLoadedUrl.endsWith("/plugins/whiteboard"))

        // The presenter's page draws a stroke; the learner's page hears the key written.
        board.getWebView()
        board.pagePosts("""{"type":9,"uuid":"draw-1","payload":{"store":"board","insertKeys":[{"key":"stroke-1","payload":{"color":"red"}}]}}""")
        waitFor { learnersPage.lastMessage()?.contains("stroke-1") == true }
        assertTrue(learnersPage.lastMessage()!!.contains(""""storeName":"board""""))

        // The learner's page reads the key back under its own request id.
        learnersBoard.pagePosts("""{"type":10,"uuid":"read-1","payload":{"store":"board","getKeys":[{"key":"stroke-1"}]}}""")
        waitFor { learnersPage.lastMessage()?.contains("read-1") == true }
        assertTrue(learnersPage.lastMessage()!!.contains(""""color":"red""""))

        // The presenter erases it; a later read finds nothing.
        board.pagePosts("""{"type":11,"uuid":"erase-1","payload":{"store":"board","deleteKeys":[{"key":"stroke-1"}]}}""")
        waitFor { board.getWebView()!!.lastMessage()?.contains("erase-1") == true }
        learnersBoard.pagePosts("""{"type":10,"uuid":"read-2","payload":{"store":"board","getKeys":[{"key":"stroke-1"}]}}""")
        waitFor { learnersPage.lastMessage()?.contains("read-2") == true }
        assertTrue(learnersPage.lastMessage()!!.contains(""""storeItems":[]"""))
        assertNotNull(presenter.mediaService.getPlugins().single().getWebView())
    }
}
