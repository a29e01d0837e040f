package us.zoom.proguard

import android.content.Context
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import us.zoom.component.clientbase.uicore.compose.ZmAbsComposePageController

/**
 * Page controller and view model of the phone scene pager: the scene names in pager order and the
 * one selected. The pager reports swipes through selectPage; the turn-page buttons move by one.
 */
class MeetingSceneController(
    override val context: Context?,
    scenes: List<String>,
) : ZmAbsComposePageController() {

    /** The scenes in pager order (keys) and the index of the selected one. */
    data class SceneState(val keys: List<String>, val selectedIndex: Int)

    private val _sceneState = MutableStateFlow(SceneState(scenes, 0))
    val sceneState: StateFlow<SceneState> = _sceneState.asStateFlow()

    /** Selects the scene of that name; an unknown name changes nothing. */
    fun selectPage(name: String) {
        val index = _sceneState.value.keys.indexOf(name)
        if (index >= 0) {
            _sceneState.value = _sceneState.value.copy(selectedIndex = index)
        }
    }

    /** Moves to the next scene; on the last one it stays. */
    fun onNext() {
        val state = _sceneState.value
        if (state.selectedIndex < state.keys.size - 1) {
            _sceneState.value = state.copy(selectedIndex = state.selectedIndex + 1)
        }
    }

    /** Moves to the previous scene; on the first one it stays. */
    fun onPrevious() {
        val state = _sceneState.value
        if (state.selectedIndex > 0) {
            _sceneState.value = state.copy(selectedIndex = state.selectedIndex - 1)
        }
    }
}
