/*
 * Maps a pager index to the scene name at that position in the updated scene list.
 */
package us.zoom.component.businessline.meeting.layout.phone.page.scene

import androidx.compose.runtime.State

class SceneKeyAt(
    private val updatedScenes: State<List<String>>,
) : (Int) -> String {
    override fun invoke(index: Int): String = ZmMeetingScenePage.getUpdatedScenes(updatedScenes)[index]
}
