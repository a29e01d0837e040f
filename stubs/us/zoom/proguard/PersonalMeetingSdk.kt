// Stand-in for the native in-person ("f2f") meeting core, which records the room through the
// device's microphone, transcribes it and shares the meeting to a room's screen; it is not rebuilt.
// It keeps the state that the in-person pages show and change: the topic, the recording state, the
// transcript (lines are heard only while recording runs), the audio levels, the share to a screen
// (a room's request needs the meeting's own id and leave token) and the meeting's end.
package us.zoom.proguard

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow

class PersonalMeetingSdk(
    topic: String,
    val meetingId: String,
    private val leaveToken: String,
    private val clock: () -> Long = System::currentTimeMillis,
) {
    enum class Recording { IDLE, RECORDING, PAUSED, STOPPED }

    /** One transcribed line: who spoke and what. */
    data class TranscriptLine(val speaker: String, val text: String)

    /** A room's screen asking to show this meeting, with the id and token it was given. */
    data class ScreenRequest(val meetingId: String?, val leaveToken: String?)

    private val startedAt = clock()
    private val topicFlow = MutableStateFlow(topic)
    private val recordingFlow = MutableStateFlow(Recording.IDLE)
    private val transcriptFlow = MutableStateFlow<List<TranscriptLine>>(emptyList())
    private val levelsFlow = MutableStateFlow<List<Int>>(emptyList())
    private val sharingFlow = MutableStateFlow(false)
    private val endedFlow = MutableStateFlow(false)
    private val screenRequests = MutableSharedFlow<ScreenRequest>(replay = 1)

    val topic: StateFlow<String> = topicFlow.asStateFlow()
    val recording: StateFlow<Recording> = recordingFlow.asStateFlow()
    val transcript: StateFlow<List<TranscriptLine>> = transcriptFlow.asStateFlow()
    val audioLevels: StateFlow<List<Int>> = levelsFlow.asStateFlow()
    val sharing: StateFlow<Boolean> = sharingFlow.asStateFlow()
    val ended: StateFlow<Boolean> = endedFlow.asStateFlow()
    val addToScreenRequests: SharedFlow<ScreenRequest> = screenRequests.asSharedFlow()

    fun elapsedSeconds(): Long = (clock() - startedAt) / 1000

    fun setTopic(newTopic: String) {
        topicFlow.value = newTopic
    }

    fun startRecording() {
        if (recordingFlow.value != Recording.RECORDING) recordingFlow.value = Recording.RECORDING
    }

    fun pauseRecording() {
        if (recordingFlow.value == Recording.RECORDING) recordingFlow.value = Recording.PAUSED
    }

    fun resumeRecording() {
        if (recordingFlow.value == Recording.PAUSED) recordingFlow.value = Recording.RECORDING
    }

    fun stopRecording() {
        if (recordingFlow.value == Recording.RECORDING || recordingFlow.value == Recording.PAUSED) {
            recordingFlow.value = Recording.STOPPED
        }
    }

    /** What the microphone hears: transcribed, with its level, only while recording runs. */
    fun hear(speaker: String, text: String, level: Int) {
        if (recordingFlow.value != Recording.RECORDING || endedFlow.value) return
        transcriptFlow.value = transcriptFlow.value + TranscriptLine(speaker, text)
        levelsFlow.value = (levelsFlow.value + level).takeLast(MAX_LEVELS)
    }

    /** A room's screen asks to show the meeting (as when the user scans the room's code). */
    fun requestAddToScreen(request: ScreenRequest) {
        screenRequests.tryEmit(request)
    }

    /** Shares the meeting to the screen; the meeting's own id and leave token are needed. */
    fun startShare(id: String?, token: String?): Boolean {
        if (endedFlow.value || id != meetingId || token != leaveToken) return false
        sharingFlow.value = true
        return true
    }

    fun end() {
        stopRecording()
        sharingFlow.value = false
        endedFlow.value = true
    }

    private companion object {
        const val MAX_LEVELS = 50
    }
}
