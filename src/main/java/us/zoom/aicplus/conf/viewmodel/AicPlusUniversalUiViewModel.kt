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
        )
    val summaryFlow = _summaryFlow.asSharedFlow()
    /**
     * asLiveData collects only while the LiveData has active observers, so values emitted while it
     * is inactive never reach it.
     */
    val summaryLiveData = _summaryFlow.asLiveData()

    // show or hide panel
    private val _showOrHideFlow =
        MutableSharedFlow<Boolean>(
        )
    val showOrHideFlow = _showOrHideFlow.asSharedFlow()
    val showOrHideLiveData = _showOrHideFlow.asLiveData()


    // force show panel
    private val _forceShowFlow =
        MutableSharedFlow<Boolean>(
        )
    val forceShowFlow = _forceShowFlow.asSharedFlow()
    val forceShowLiveData = _forceShowFlow.asLiveData()


    // AIC icon in meeting status
    private val _iconFlow =
        MutableSharedFlow<Boolean>(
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
