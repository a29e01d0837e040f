package us.zoom.component.businessline.meeting.layout.phone.page.scene

import androidx.compose.runtime.State
import kotlin.jvm.functions.Function1

class SceneKeyAt(
    private val updatedScenes: State<List<String>>,
) : Function1<Int, String> {
    /**
     * Throws when the index is not below the current scene count.
     */
    override fun invoke(index: Int): String = ZmMeetingScenePage.getUpdatedScenes(updatedScenes)[index]
}
