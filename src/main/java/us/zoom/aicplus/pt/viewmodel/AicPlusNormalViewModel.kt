/*
 * Relays two UI events, a mutual exclusion icon value and a hide signal, to observers through
 * shared flows also exposed as LiveData. Each setter launches its emit in viewModelScope, so
 * delivery is asynchronous and stops once that scope is cancelled.
 */
package us.zoom.aicplus.pt.viewmodel

import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch
import us.zoom.proguard.BaseViewModel
import us.zoom.proguard.MutualExclusionIconInfo

class AicPlusNormalViewModel : BaseViewModel() {

    // mutual exclusion icon
    private val _exclusionIconFlow =
        MutableSharedFlow<MutualExclusionIconInfo>(
            1,
            onBufferOverflow = BufferOverflow.DROP_OLDEST
        )
    /**
     * With replay 1 and DROP_OLDEST, emit never suspends and only the newest value is kept, so a
     * late subscriber receives just the latest icon.
     */
    val exclusionIconFlow = _exclusionIconFlow.asSharedFlow()
    val exclusionIconLiveData = _exclusionIconFlow.asLiveData()

    // hide panel
    private val _hideFlow =
        MutableSharedFlow<Boolean>(
            1,
            onBufferOverflow = BufferOverflow.DROP_OLDEST
        )
    val hideFlow = _hideFlow.asSharedFlow()
    val hideLiveData = _hideFlow.asLiveData()

    fun mutualExclusionIconShow(value: MutualExclusionIconInfo) {
        viewModelScope.launch { _exclusionIconFlow.emit(value) }
    }

    fun aicPlusPtHide() {
        viewModelScope.launch { _hideFlow.emit(true) }
    }
}
