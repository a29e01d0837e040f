/*
 * Supplies the pager's page count as the current size of the updated scene list.
 */
package us.zoom.component.businessline.meeting.layout.phone.page.scene

import androidx.compose.runtime.State

class ScenePageCount(
    private val updatedScenes: State<List<String>>,
) : () -> Int {
    override fun invoke(): Int = ZmMeetingScenePage.getUpdatedScenes(updatedScenes).size
}
