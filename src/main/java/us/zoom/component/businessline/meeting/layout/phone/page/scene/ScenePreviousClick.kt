/*
 * Click handler that asks the page's view model to step back via onPrevious.
 */
package us.zoom.component.businessline.meeting.layout.phone.page.scene


class ScenePreviousClick(
    private val page: ZmMeetingScenePage,
) : () -> Unit {
    override fun invoke() {
        ZmMeetingScenePage.getViewModel(page).onPrevious()
    }
}
