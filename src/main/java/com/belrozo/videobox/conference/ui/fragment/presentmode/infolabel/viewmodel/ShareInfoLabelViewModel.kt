/*
 * Turns intents from the info-label fragment into two observable states, waiting info and
 * share-user info. It does so by collecting flows from ShareInfoLabelUseCase into private
 * MutableStateFlows that are exposed read-only. Each source collection runs in its own
 * viewModelScope job, and starting a new one cancels the previous, so only one collector per state
 * writes at a time. A collector started in init watches share-user state, and any non-null
 * userInfo schedules a reset after HIDE_DELAY_MS. That reset swaps the source to the use case's
 * empty flow.
 */
package com.belrozo.videobox.conference.ui.fragment.presentmode.infolabel.viewmodel

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.belrozo.videobox.conference.ui.fragment.presentmode.infolabel.viewmodel.intent.IShareInfoLabelIntent
import com.belrozo.videobox.conference.ui.fragment.presentmode.infolabel.viewmodel.usecase.ShareInfoLabelUseCase
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import us.zoom.proguard.DebugLog
import us.zoom.proguard.ShareInfoLabelShareUserIntent
import us.zoom.proguard.ShareInfoLabelWaitingIntent
import us.zoom.proguard.ShareUserInfoState
import us.zoom.proguard.WaitingInfoState

/**
 * ShareInfoLabel Fragment UI 逻辑处理类
 */
class ShareInfoLabelViewModel(
    private val useCase: ShareInfoLabelUseCase
) : ViewModel() {
    companion object {
        private const val TAG = "ShareInfoLabelViewModel"
        private const val HIDE_DELAY_MS = 5000L

        /**
         * Returns null when the fragment has no activity. The ViewModel is scoped to the fragment
         * itself, so the factory built here is used only when this fragment's store holds no
         * instance yet.
         */
        fun Fragment.getShareInfoLabelViewModel(): ShareInfoLabelViewModel? {
            val activity = this.activity ?: return null
            return ViewModelProvider(
                this,
                ShareInfoLabelViewModelFactory(activity)
            )[ShareInfoLabelViewModel::class.java]
        }
    }

    /**
     * 隐藏共享用户信息的Job
     */
    private var hideJob: Job? = null

    /**
     * Collector that copies the use case's live share-user flow, or its empty flow, into
     * shareUserInfoFlow.
     */
    private var shareUserInfoJob: Job? = null

    private var waitingInfoJob: Job? = null

    // 用于UI观察等待信息状态变化
    private val waitingInfoFlow = MutableStateFlow(WaitingInfoState(null))
    val waitingInfo: StateFlow<WaitingInfoState> = waitingInfoFlow.asStateFlow()

    // 用于UI观察共享用户信息状态变化
    private val shareUserInfoFlow = MutableStateFlow(ShareUserInfoState(null))
    val shareUserInfo: StateFlow<ShareUserInfoState> = shareUserInfoFlow.asStateFlow()

    init {
        // Collecting a StateFlow never completes, so this coroutine lives until viewModelScope is
        // cleared. The initial ShareUserInfoState(null) schedules nothing.
        viewModelScope.launch {
            shareUserInfoFlow.collect {
                // 如果是非空的userInfo，则需要延迟一段时间后隐藏共享用户信息
                if (it.userInfo != null) {
                    // Each non-null emission restarts the timer, so the label hides 5000 ms after
                    // the latest non-null state.
                    delayToHideShareUserInfo()
                }
            }
        }
    }

    fun attachActivity(activity: FragmentActivity) {
        useCase.attachActivity(activity)
    }

    fun handleIntent(intent: IShareInfoLabelIntent) {
        DebugLog.e(TAG, "[sendIntent] intent:$intent")
        // Intents matching neither branch are ignored.
        when (intent) {
            is ShareInfoLabelWaitingIntent -> {
                handleWaitingIntent(intent)
            }
            is ShareInfoLabelShareUserIntent -> {
                handleShareUserIntent(intent)
            }
        }
    }

    /**
     * intent 处理 - 用户共享
     */
    private fun handleWaitingIntent(intent: ShareInfoLabelWaitingIntent) {
        when (intent) {
            is ShareInfoLabelWaitingIntent.Start -> {
                // Both Start intents restart both collectors, so either one alone brings both
                // states live.
                startWaitingInfoCollection()
                startShareUserInfoCollection()
            }
            ShareInfoLabelWaitingIntent.Stop -> {
                // Only the source collectors stop: the last values stay in waitingInfo and
                // shareUserInfo, and a pending hideJob keeps running.
                waitingInfoJob?.cancel()
                waitingInfoJob = null
                shareUserInfoJob?.cancel()
                shareUserInfoJob = null
            }
            else -> {}
        }
    }

    /**
     * intent 处理 - 共享信息
     */
    private fun handleShareUserIntent(intent: ShareInfoLabelShareUserIntent) {
        when (intent) {
            is ShareInfoLabelShareUserIntent.Start -> {
                startWaitingInfoCollection()
                startShareUserInfoCollection()
            }
            is ShareInfoLabelShareUserIntent.Hide -> {
                // With hide set to true, the share-user source switches to the empty flow at once.
                // With false, the live source is collected again, which cancels any empty-flow
                // collector.
                if (intent.hide) {
                    resetShareInfo()
                } else {
                    // 继续显示共享信息
                    startShareUserInfoCollection()
                }
            }
            is ShareInfoLabelShareUserIntent.Reset -> {
                // 重置
                hideJob = null
                // Reset is sent by the hide timer itself. Nulling hideJob first keeps
                // resetShareInfo from cancelling the timer coroutine that is running this call.
                resetShareInfo()
            }
            else -> {}
        }
    }

    /**
     * 开启共享信息的状态事件流转换
     */
    private fun processShareUserInfoData(flow: Flow<ShareUserInfoState>) {
        // Each call cancels the previous collector in viewModelScope and starts a new one that
        // writes into shareUserInfoFlow.
        shareUserInfoJob?.cancel()
        shareUserInfoJob = viewModelScope.launch {
            flow.collect { state ->
                if (state.userInfo == null) {
                    // A null userInfo leaves nothing to hide, so any pending hide is dropped.
                    hideJob?.cancel()
                    hideJob = null
                }
                // Each state is published as is, and the init collector then reacts to a non-null
                // userInfo.
                shareUserInfoFlow.update {
                    state
                }
            }
        }
    }

    /**
     * 开启等待信息的状态事件流转换
     */
    private fun processWaitingInfoData(flow: Flow<WaitingInfoState>) {
        // Same replace-the-collector pattern as processShareUserInfoData, without hide handling.
        waitingInfoJob?.cancel()
        waitingInfoJob = viewModelScope.launch {
            flow.collect { state ->
                waitingInfoFlow.update {
                    state
                }
            }
        }
    }

    /**
     * 延迟隐藏分享用户信息
     */
    private suspend fun delayToHideShareUserInfo() {
        hideJob?.cancel()
        // The delay runs in a separate job, so the init collector is not blocked and keeps
        // receiving states. Example: non-null states at t=0 and t=3 s give a single Reset at t=8
        // s.
        hideJob = viewModelScope.launch {
            delay(HIDE_DELAY_MS)
            handleIntent(ShareInfoLabelShareUserIntent.Reset)
        }
    }

    /**
     * 重置分享用户信息
     */
    private fun resetShareInfo() {
        hideJob?.cancel()
        hideJob = null
        // Collecting the empty flow in place of the live one clears the label and stops live
        // updates until a Start or Hide(false) intent subscribes again.
        processShareUserInfoData(useCase.emptyShareUserInfoFlow())
    }

    private fun startShareUserInfoCollection() {
        processShareUserInfoData(useCase.shareUserInfoFlow())
    }

    private fun startWaitingInfoCollection() {
        processWaitingInfoData(useCase.waitingInfoFlow())
    }
}
