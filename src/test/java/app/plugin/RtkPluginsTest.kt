package app.plugin

import android.net.Uri
import android.view.View
import android.webkit.ValueCallback
import android.webkit.WebView
import androidx.recyclerview.widget.RecyclerView
import app.participant.MeetingRoomTestBase
import app.plugins.PluginsBottomSheet
import app.uikit.ChatRegistry
import backend.MeetingRoutes
import com.galridex.reader.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import plugin.realtime.PluginListener
import plugin.realtime.RealtimePlugin

/** The class's whiteboard plugin: the presenter adds it from the meeting's plugins sheet, it opens for the learner, and its pages share a store through the room. */
@RunWith(RobolectricTestRunner::class)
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
        val learner = joinedMeeting(MeetingRoutes.participantToken("class-plugins-1", "Physics live class", "Asha", "webinar_viewer"))
        val meetingScreen = kitMeetingScreen(MeetingRoutes.participantToken("class-plugins-1", "Physics live class", "Ravi", "webinar_presenter"))
        val presenter = ChatRegistry.meeting

        // The presenter's "more" options open the room's plugins, whose whiteboard row adds it.
        // What the learner's meeting tells its plugin listeners as the whiteboard comes and goes.
        val told = mutableListOf<String>()
        learner.addPluginsEventListener(object : PluginListener {
            override fun onPluginReady(plugin: RealtimePlugin) { told.add("ready") }
            override fun onPluginClosed(plugin: RealtimePlugin) { told.add("closed") }
        })
        val sheet = sheetFromOptions<PluginsBottomSheet>(meetingScreen, R.id.rlPlugins)
        waitFor { shownTexts(sheet.requireView()).contains("Whiteboard") }
        val list = sheet.requireView().findViewById<RecyclerView>(R.id.plugins_recycler_view)
        list.getChildAt(0).findViewById<View>(R.id.plugin_rtkimagebutton_activate).performClick()
        waitFor { learner.mediaService.getPlugins().isNotEmpty() && presenter.mediaService.getPlugins().isNotEmpty() }
        val board = presenter.mediaService.getPlugins().single()
        val learnersBoard = learner.mediaService.getPlugins().single()
        assertEquals("Whiteboard", learnersBoard.name)
        assertEquals(listOf("ready"), told)
        val learnersPage = learnersBoard.getWebView()!!
        assertTrue(shadowOf(learnersPage).lastLoadedUrl, shadowOf(learnersPage).lastLoadedUrl.endsWith("/plugins/whiteboard"))

        // The presenter's page draws a stroke; the learner's page hears the key written.
        board.getWebView()
        board.pagePosts("""{"type":9,"uuid":"draw-1","payload":{"store":"board","insertKeys":[{"key":"stroke-1","payload":{"color":"red"}}]}}""")
        waitFor { learnersPage.lastMessage()?.contains("stroke-1") == true }
        assertTrue(learnersPage.lastMessage()!!.contains(""""storeName":"board""""))

        // The presenter's page tells the meeting when it saved; the millisecond time arrives whole.
        val events = mutableListOf<Any?>()
        presenter.addPluginsEventListener(object : PluginListener {
            override fun onPluginEvent(plugin: RealtimePlugin, eventName: String, message: Any?) { events.add(message) }
        })
        board.pagePosts("""{"type":19,"uuid":"saved-1","payload":{"eventName":"saved","data":{"at":1700000000123}}}""")
        waitFor { events.isNotEmpty() }
        assertEquals(mapOf("at" to 1700000000123L), events.single())

        // The learner's page opens a file input; the web view's request is answered, so the page waits on no chooser.
        var answered = false
        shadowOf(learnersPage).webChromeClient.onShowFileChooser(learnersPage, ValueCallback<Array<Uri>> { answered = true }, null)
        assertTrue(answered)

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

        // The presenter closes it from the same row.
        list.getChildAt(0).findViewById<View>(R.id.plugin_rtkimagebutton_activate).performClick()
        waitFor { told.size == 2 }
        assertEquals(listOf("ready", "closed"), told)
    }
}
