/*
 * Shows the three scene pages in a horizontal pager kept in step with MeetingSceneController's
 * sceneState, which holds the scene keys and the selected index. Page count and pager keys come
 * from a derived state over the keys. Two launched effects join pager and controller: one runs for
 * the pager's life and one runs per selected index. Previous and Next buttons sit at the bottom
 * corners. The companion's accessors open private members to code outside the class.
 */
package us.zoom.component.businessline.meeting.layout.phone.page.scene

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import us.zoom.component.clientbase.uicore.compose.ZmAbsComposePage
import us.zoom.proguard.ASLController
import us.zoom.proguard.DriverController
import us.zoom.proguard.GalleryController
import us.zoom.proguard.MeetingSceneController
import us.zoom.proguard.PageHost
import us.zoom.videomeetings.R

/**
 * The phone layout's scene pager: one full-screen child page per scene, swiped or turned with the
 * previous/next buttons. The controller keeps the selected scene; the child shown is the active
 * child.
 */
class ZmMeetingScenePage(
    private val controller: MeetingSceneController,
    private val host: PageHost,
    private val parentPage: ZmAbsComposePage?,
) : ZmAbsComposePage(controller, host, parentPage) {

    /**
     * These scene keys are shared with the phone root controller and MeetingSceneController's
     * list, and they also key pages.
     */
    companion object {
        const val SCENE_GALLERY = "gallery"
        const val SCENE_ASL = "asl"
        const val SCENE_DRIVER = "driver"

        /**
         * Plain accessors with no logic, over State values and this page's private pages,
         * activeChild and controller.
         */
        fun getUpdatedScenes(updatedScenes: State<List<String>>): List<String> = updatedScenes.value

        fun getPages(page: ZmMeetingScenePage): Map<String, ZmAbsComposePage>? = page.pages

        fun getActiveChild(page: ZmMeetingScenePage): ZmAbsComposePage? = page.activeChild

        fun setActiveChild(page: ZmMeetingScenePage, child: ZmAbsComposePage?) {
            page.activeChild = child
        }

        fun getViewModel(page: ZmMeetingScenePage): MeetingSceneController = page.controller

        fun getSceneState(sceneState: State<MeetingSceneController.SceneState>): MeetingSceneController.SceneState =
            sceneState.value
    }

    private var activeChild: ZmAbsComposePage? = null

    init {
        // Each child gets a new controller on the scene controller's context. The driver scene
        // needs a non-null context, so a null one throws IllegalArgumentException while this page
        // is built.
        pages = mapOf(
            SCENE_GALLERY to ZmGalleryScenePage(GalleryController(controller.context), host, this),
            SCENE_ASL to ZmASLScenePage(ASLController(controller.context), host, this),
            SCENE_DRIVER to ZmDriverScenePage(DriverController(requireNotNull(controller.context)), host, this),
        )
    }

    @Composable
    override fun MainPage() {
        super.MainPage()
        val sceneState = controller.sceneState.collectAsState()
        // Readers of updatedScenes recompose only when the key list changes, not on each selection
        // change.
        val updatedScenes = remember { derivedStateOf { sceneState.value.keys } }
        // initialPage counts only when the pager state is first made. Later selections arrive
        // through the effect keyed on selectedIndex.
        val pagerState = rememberPagerState(initialPage = sceneState.value.selectedIndex, pageCount = ScenePageCount(updatedScenes))
        val selectedIndex = sceneState.value.selectedIndex

        // Keyed on pagerState, so it runs once for the pager's life and stops when the page leaves
        // composition.
        LaunchedEffect(pagerState) { PageSelectionSync(pagerState, updatedScenes, this@ZmMeetingScenePage)(this) }
        // Restarts each time selectedIndex changes, cancelling the previous run.
        LaunchedEffect(selectedIndex) { MainPagePagerScroller(pagerState, selectedIndex, sceneState)(this) }

        val pagerItem = ScenePagerItem(pagerState, this, updatedScenes)
        Box(modifier = Modifier.fillMaxSize()) {
            HorizontalPager(
                state = pagerState,
                modifier = Modifier.fillMaxSize(),
                key = SceneKeyAt(updatedScenes),
            ) { index -> pagerItem(this, index) }
            // With three scenes, index 0 shows only Next, index 1 shows both buttons, and index 2
            // shows only Previous.
            if (selectedIndex > 0) {
                TextButton(onClick = ScenePreviousClick(this@ZmMeetingScenePage), modifier = Modifier.align(Alignment.BottomStart)) {
                    Text(stringResource(R.string.zm_ax_polling_btn_prev_307501))
                }
            }
            if (selectedIndex < updatedScenes.value.size - 1) {
                TextButton(onClick = SceneNextClick(this@ZmMeetingScenePage), modifier = Modifier.align(Alignment.BottomEnd)) {
                    Text(stringResource(R.string.zm_ax_polling_btn_next_307501))
                }
            }
        }
    }
}
