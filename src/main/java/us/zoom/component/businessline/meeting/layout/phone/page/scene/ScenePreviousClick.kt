package us.zoom.component.businessline.meeting.layout.phone.page.scene

import kotlin.jvm.functions.Function0

class ScenePreviousClick(
    private val page: ZmMeetingScenePage,
) : Function0<Unit> {
    /**
     * Only forwards the click. The view model decides which scene comes before.
     */
    override fun invoke() {
        ZmMeetingScenePage.getViewModel(page).onPrevious()
    }
}
