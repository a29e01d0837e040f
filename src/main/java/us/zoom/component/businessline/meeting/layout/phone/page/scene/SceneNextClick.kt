/*
 * Click handler that asks the page's view model to advance via onNext.
 */
package us.zoom.component.businessline.meeting.layout.phone.page.scene


class SceneNextClick(
    private val page: ZmMeetingScenePage,
) : () -> Unit {
    override fun invoke() {
        ZmMeetingScenePage.getViewModel(page).onNext()
    }
}
