/*
 * Composes the given scene page's MainPage when invoked, as a reusable composable object.
 */
package us.zoom.component.businessline.meeting.layout.phone.page.scene

import androidx.compose.runtime.Composable

class MainPageRestart(
    private val page: ZmMeetingScenePage,
) {
    @Composable
    operator fun invoke() {
        page.MainPage()
    }
}
