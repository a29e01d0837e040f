/*
 * Robolectric tests that compose two paging pages in a bare ComponentActivity and drive them
 * through Compose semantics: a gallery page that pages a flow of streams, and a scene pager that
 * switches between two scenes. Each test builds the activity, hands it to the page's controller,
 * and only then sets the page's MainPage as content, so the controller exists before composition
 * reads it. The assertions check both the screen and the controller's own state, so a change that
 * updates only one of them fails.
 */
package us.zoom.component

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.fragment.app.FragmentActivity
import kotlinx.coroutines.flow.MutableStateFlow
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import us.zoom.component.businessline.meeting.feature.scene.gallery.page.ZmGalleryPage
import us.zoom.component.businessline.meeting.layout.phone.page.scene.ZmMeetingScenePage
import us.zoom.proguard.GalleryPageController
import us.zoom.proguard.MeetingSceneController
import us.zoom.proguard.PageHost
import us.zoom.proguard.StreamInfo

@RunWith(RobolectricTestRunner::class)
class MeetingScenePagesTest {
    /**
     * An empty compose rule launches no activity of its own; it finds the nodes of whatever
     * content each test sets on its Robolectric activity.
     */
    @get:Rule val rule = createEmptyComposeRule()

    /**
     * A host with no attached activity and a close that does nothing is enough for pages that are
     * only composed and clicked here.
     */
    private val host = object : PageHost {
        override fun getAttachedActivity(): FragmentActivity? = null
        override fun close() {}
    }

    @Test
    fun galleryTurnsToTheNextPageOfStreams() {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        // A MutableStateFlow lets the controller read the stream list as observable state rather
        // than a fixed list.
        val streams = MutableStateFlow((1..6).map { StreamInfo("user$it") })
        val controller = GalleryPageController(activity, streams)
        activity.setContent { ZmGalleryPage(controller, host, null).MainPage() }

        // Six streams make two pages: next turns to the last one, where next is disabled.
        rule.onNodeWithContentDescription("Next", substring = true).performClick()
        // The page index is zero-based, so 1 is the second page, which is also the last.
        assertEquals(1, controller.currentPageIndexFlow().value)
        rule.onNodeWithContentDescription("Next", substring = true)
            .assert(SemanticsMatcher.expectValue(SemanticsProperties.StateDescription, "disabled"))
    }

    @Test
    fun scenePagerMovesToTheNextScene() {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        // The order of this list decides the pager order: the gallery scene is at index 0 and the
        // ASL scene at index 1.
        val controller = MeetingSceneController(activity, listOf(ZmMeetingScenePage.SCENE_GALLERY, ZmMeetingScenePage.SCENE_ASL))
        activity.setContent { ZmMeetingScenePage(controller, host, null).MainPage() }

        rule.onNodeWithText("Gallery Page").assertExists()
        rule.onNodeWithText("Next").performClick()
        // Lets the pager's move settle before the new scene's text is looked up.
        rule.waitForIdle()
        rule.onNodeWithText("ASL Page").assertExists()
        // Confirms that the controller's selected index moved along with the visible scene.
        assertEquals(1, controller.sceneState.value.selectedIndex)
    }
}
