/*
 * Relays one-shot conference UI signals from any caller to observers, each through its own
 * MutableSharedFlow exposed both as a read-only SharedFlow and as LiveData. Trigger methods launch
 * the emit in viewModelScope, so callers need not be coroutines, and pending emits are cancelled
 * when the ViewModel is cleared. Six signals carry only true; the keyboard signal carries a
 * height.
 */
package us.zoom.aicplus.conf.viewmodel

import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch
import us.zoom.proguard.BaseViewModel

class AicPlusReceiveConfViewModel : BaseViewModel() {

    /**
     * 主持人变更
     */
    private val hostChangeFlow = MutableSharedFlow<Boolean>()
    /**
     * The flow has no replay or buffer. An emit with no collector is dropped, and late subscribers
     * never see earlier events, so the "State" fields are event streams, not current state.
     */
    val hostChangeState = hostChangeFlow.asSharedFlow()
    /**
     * asLiveData collects only while the LiveData has active observers, so signals sent while none
     * are active are lost. It collects separately from subscribers of hostChangeState, and both
     * receive each event.
     */
    val hostChangeLiveData = hostChangeFlow.asLiveData()
    fun hostChange() {
        viewModelScope.launch {
            // Repeated true values each reach collectors, because SharedFlow does not drop
            // repeats.
            hostChangeFlow.emit(true)
        }
    }

    /**
     * 指定联席主持人
     */
    private val assignCoHostFlow = MutableSharedFlow<Boolean>()
    val assignCoHostState = assignCoHostFlow.asSharedFlow()
    val assignCoHostLiveData = assignCoHostFlow.asLiveData()
    fun assignCoHost() {
        viewModelScope.launch {
            assignCoHostFlow.emit(true)
        }
    }

    /**
     * 会议状态刷新（查询）
     */
    private val meetingStatusRefreshQueryFlow = MutableSharedFlow<Boolean>()
    val meetingStatusRefreshQueryState = meetingStatusRefreshQueryFlow.asSharedFlow()
    val meetingStatusRefreshQueryLiveData = meetingStatusRefreshQueryFlow.asLiveData()
    fun meetingStatusRefreshQuery() {
        viewModelScope.launch {
            meetingStatusRefreshQueryFlow.emit(true)
        }
    }

    /**
     * 会议状态刷新（总结）
     */
    private val meetingStatusRefreshSummaryFlow = MutableSharedFlow<Boolean>()
    val meetingStatusRefreshSummaryState = meetingStatusRefreshSummaryFlow.asSharedFlow()
    val meetingStatusRefreshSummaryLiveData = meetingStatusRefreshSummaryFlow.asLiveData()
    fun meetingStatusRefreshSummary() {
        viewModelScope.launch {
            meetingStatusRefreshSummaryFlow.emit(true)
        }
    }

    /**
     * 会议状态查询设置变更
     */
    private val meetingStatusQuerySettingFlow = MutableSharedFlow<Boolean>()
    val meetingStatusQuerySettingState = meetingStatusQuerySettingFlow.asSharedFlow()
    val meetingStatusQuerySettingLiveData = meetingStatusQuerySettingFlow.asLiveData()
    fun meetingStatusQuerySettingChange() {
        viewModelScope.launch {
            meetingStatusQuerySettingFlow.emit(true)
        }
    }

    /**
     * 云录制状态变更
     */
    private val cmrRecordingStatusFlow = MutableSharedFlow<Boolean>()
    val cmrRecordingStatusState = cmrRecordingStatusFlow.asSharedFlow()
    val cmrRecordingStatusLiveData = cmrRecordingStatusFlow.asLiveData()
    fun cmrRecordingStatusChange() {
        viewModelScope.launch {
            cmrRecordingStatusFlow.emit(true)
        }
    }

    /**
     * 键盘高度
     */
    private val keyboardDetectorHeightFlow = MutableSharedFlow<Int>()
    val keyboardDetectorHeightState = keyboardDetectorHeightFlow.asSharedFlow()
    val keyboardDetectorHeightLiveData = keyboardDetectorHeightFlow.asLiveData()
    fun keyboardDetectorHeight(height: Int) {
        viewModelScope.launch {
            // Equal heights in a row are each delivered. While collectors are present, emit
            // suspends until every one has taken the value.
            keyboardDetectorHeightFlow.emit(height)
        }
    }

}
