/*
 * Takes each page index the pager observer emits and maps it to a scene name from the updated
 * scene list. It then makes that scene's registered page the active child and tells the view model
 * which page is selected.
 */
package us.zoom.component.businessline.meeting.layout.phone.page.scene

import androidx.compose.runtime.State
import kotlinx.coroutines.flow.FlowCollector
import us.zoom.component.clientbase.uicore.compose.ZmAbsComposePage
import us.zoom.proguard.DebugLog

class PageSelectionCollector(
    private val updatedScenes: State<List<String>>,
    private val page: ZmMeetingScenePage,
) : FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        onPageSelected(value)
    }

    private fun onPageSelected(newIndex: Int) {
        // An index past the end of the list is dropped without any change.
        val newPageName = ZmMeetingScenePage.getUpdatedScenes(updatedScenes).getOrNull(newIndex) ?: return
        ZmMeetingScenePage.setActiveChild(page, ZmMeetingScenePage.getPages(page)?.get(newPageName))
        ZmMeetingScenePage.getViewModel(page).selectPage(newPageName)
        DebugLog.log("ZmMeetingScenePage", "page changed: activeChild=${ZmMeetingScenePage.getActiveChild(page)}")
    }
}
