package us.zoom.aicplus.conf.viewmodel

import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch
import us.zoom.proguard.BaseViewModel

open class AicPlusUniversalUiViewModel : BaseViewModel() {

    // summary
    private val _summaryFlow =
        MutableSharedFlow<Boolean>(
            replay = 1
        )
    val summaryFlow = _summaryFlow.asSharedFlow()
    /**
     * asLiveData collects only while the LiveData has active observers, so a value emitted while it
     * is inactive reaches it from the replay cache once it becomes active.
     */
    val summaryLiveData = _summaryFlow.asLiveData()

    // show or hide panel
    private val _showOrHideFlow =
        MutableSharedFlow<Boolean>(
            replay = 1
        )
    val showOrHideFlow = _showOrHideFlow.asSharedFlow()
    val showOrHideLiveData = _showOrHideFlow.asLiveData()


    // force show panel
    private val _forceShowFlow =
        MutableSharedFlow<Boolean>(
            replay = 1
        )
    val forceShowFlow = _forceShowFlow.asSharedFlow()
    val forceShowLiveData = _forceShowFlow.asLiveData()


    // AIC icon in meeting status
    private val _iconFlow =
        MutableSharedFlow<Boolean>(
            replay = 1
        )
    val iconFlow = _iconFlow.asSharedFlow()
    val iconLiveData = _iconFlow.asLiveData()

    fun showOrHideAicPlusPage(show: Boolean) {
        viewModelScope.launch { _showOrHideFlow.emit(show) }
    }

    fun forceShowAicPlusPage() {
        viewModelScope.launch { _forceShowFlow.emit(true) }
    }

    fun showSummaryInfo() {
        viewModelScope.launch { _summaryFlow.emit(true) }
    }

    fun updateAicIconInMeetingStatus() {
        viewModelScope.launch { _iconFlow.emit(true) }
    }
}
