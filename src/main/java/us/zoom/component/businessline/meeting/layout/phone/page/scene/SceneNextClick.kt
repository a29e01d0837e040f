package us.zoom.component.businessline.meeting.layout.phone.page.scene

import kotlin.jvm.functions.Function0

class SceneNextClick(
    private val page: ZmMeetingScenePage,
) : Function0<Unit> {
    /**
     * Only forwards the click. The view model decides which scene comes next.
     */
    override fun invoke() {
        ZmMeetingScenePage.getViewModel(page).onNext()
    }
}
