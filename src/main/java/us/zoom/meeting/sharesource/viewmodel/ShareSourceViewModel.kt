/*
 * Tracks the share source list, the required subscription and the displayed subscription as state
 * flows. It turns their changes into intents that sendIntent routes to the source use case.
 * Listener callbacks write the list and required states, and collectors started in init react to
 * every new value. Control intents return a flow that feeds the required state, which then
 * triggers a status change and a refresh. The refresh result feeds the displayed state.
 * Normal-share start and content-size events are published only when the notified conference type
 * and source id match the displayed NormalShare subscription.
 */
package us.zoom.meeting.sharesource.viewmodel

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.asLiveData
import androidx.lifecycle.distinctUntilChanged
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import us.zoom.meeting.sharesource.usecase.ShareSinkUseCase
import us.zoom.meeting.sharesource.usecase.ShareSourceUseCase
import us.zoom.proguard.DebugLog
import us.zoom.proguard.RefreshDisplayShareSourceIntent
import us.zoom.proguard.ShareContentSize
import us.zoom.proguard.ShareSinkListener
import us.zoom.proguard.ShareSourceCommunicatorService
import us.zoom.proguard.ShareSourceControlIntent
import us.zoom.proguard.ShareSourceIntent
import us.zoom.proguard.ShareSourceList
import us.zoom.proguard.ShareSourceListener
import us.zoom.proguard.ShareSourceStateListener
import us.zoom.proguard.ShareSourceStatusChangedIntent
import us.zoom.proguard.DisplayShareSubscriptionInfo
import us.zoom.proguard.ShareSubscriptionInfo
import us.zoom.share.base.ShareComponent

/**
 * Registers itself as a source listener in init and as a sink listener, and unregisters itself
 * from the source use case in onCleared.
 */
@Suppress("DEPRECATION")
class ShareSourceViewModel constructor(
    private val shareSinkUseCase: ShareSinkUseCase,
    private val shareSourceUseCase: ShareSourceUseCase,
) : ViewModel(), ShareSourceStateListener, ShareSourceListener, ShareSinkListener {

    companion object {
        private const val TAG = "ShareSourceViewModel"

        /**
         * ViewModelProvider scopes the instance to the activity, so every caller in the same
         * activity gets the instance that ShareSourceViewModelFactor built on the first request.
         */
        fun FragmentActivity.getInstance(): ShareSourceViewModel {
            return ViewModelProvider(this, ShareSourceViewModelFactor(this)).get(
                ShareSourceViewModel::class.java
            )
        }
    }

    /**
     * Delegates to the source use case; onCleared uses it to unregister this view model.
     */
    override fun removeListener(listener: ShareSourceListener) {
        shareSourceUseCase.removeListener(listener)
    }

    /**
     * Held only so that onCleared can release it; it stays null until
     * bindShareSourceCommunicatorService is called.
     */
    private var shareSourceCommunicatorService: ShareSourceCommunicatorService? = null

    /**
     * Written by onShareSourceRequiredAutoChanged and by the flows that control intents return.
     * StateFlow drops a value equal to the current one, so a repeated status does not resend
     * intents.
     */
    private val shareSourceRequiredState = MutableStateFlow<DisplayShareSubscriptionInfo?>(null)

    override fun addListener(listener: ShareSourceListener) {
        shareSourceUseCase.addListener(listener)
    }

    /**
     * Each distinct new list makes the init collector send SourceListChanged.
     */
    private val shareSourceListState = MutableStateFlow<ShareSourceList?>(null)

    val shareSourceList = shareSourceListState.asStateFlow()

    /**
     * Written only by processDisplayShareSubscriptionInfo, from the flow that
     * refreshDisplayShareSource returns.
     */
    private val displayShareSubscriptionState = MutableStateFlow<DisplayShareSubscriptionInfo?>(null)
    //把要显示的那路单独显示出来
    val displayShareSubscriptionInfo = displayShareSubscriptionState.asStateFlow()
    val displayShareSubscriptionLiveData = displayShareSubscriptionState.asLiveData()
    /**
     * With replay 1, a collector that subscribes late still receives the last true; this code
     * never emits false.
     */
    private val normalShareStartEvents = MutableSharedFlow<Boolean>(replay = 1)
    val normalShareStartFlow = normalShareStartEvents.asSharedFlow()

    //共享流内容尺寸变化通知
    private val shareContentSizeEvents = MutableSharedFlow<ShareContentSize?>(replay = 1)
    /**
     * Replay 1 keeps the latest size, and syncNormalShareContentSizeChangedNotification reads it
     * back from replayCache. A null entry means the size was cleared, and distinctUntilChanged
     * drops repeated equal values.
     */
    val shareContentSizeEventFlow = shareContentSizeEvents.asSharedFlow().distinctUntilChanged()
    val shareContentSizeLiveData = shareContentSizeEvents.asLiveData().distinctUntilChanged()

    /**
     * A StateFlow collector first receives the current value, so the initial null values also send
     * one round of intents. The listener and collectors are set up before initialize so that early
     * callbacks are not lost.
     */
    init {
        addListener(this)
        viewModelScope.launch {
            shareSourceRequiredState.collect {
                // StatusChanged is sent before Refresh, so the use case sees the status change
                // against the displayed value from before the refresh.
                sendIntent(ShareSourceStatusChangedIntent.StatusChanged(it))
                sendIntent(RefreshDisplayShareSourceIntent.Refresh)
            }
        }
        viewModelScope.launch {
            shareSourceListState.collect {
                sendIntent(RefreshDisplayShareSourceIntent.SourceListChanged)
            }
        }
        viewModelScope.launch {
            displayShareSubscriptionState.collect {
                // Drops a stale content size whenever the displayed subscription moves away from
                // the source that size belongs to.
                syncNormalShareContentSizeChangedNotification(it)
            }
        }
        shareSourceUseCase.initialize()
        shareSinkUseCase.addListener(this)
    }

    fun getCurrentShareSubscriptionList(): ShareSourceList? {
        val currentList = shareSourceListState.value
        DebugLog.e(TAG, "[getCurrentShareSubscriptionList] list:${currentList}")
        return currentList
    }

    fun getDisplayShareSubscriptionInfoValue(): DisplayShareSubscriptionInfo? {
        return displayShareSubscriptionState.value
    }

    /**
     * Returns early when no size has been emitted yet or the last one is already null. Example: if
     * the last size is for conf 1 and source 5 and the display becomes NormalShare(1, 5), the size
     * is kept; if it becomes any other value or null, null is emitted.
     */
    private fun syncNormalShareContentSizeChangedNotification(status: DisplayShareSubscriptionInfo?) {
        val lastSharedContentSize = shareContentSizeEvents.replayCache.getOrNull(0)
        if (lastSharedContentSize == null) {
            return
        }
        if (status != null && isMatchedNormalShareSubscriptionInfo(
                lastSharedContentSize.confInstanceType,
                lastSharedContentSize.shareSourceId,
                status
            )
        ) {
            return
        }
        //取消正常流的状态
        viewModelScope.launch {
            shareContentSizeEvents.emit(null)
        }
    }

    /**
     * Ignored unless a displayed subscription exists and it matches the notified type and id;
     * otherwise it emits true to normalShareStartEvents.
     */
    override fun onNormalShareStartReceiving(
        confInstanceType: Int,
        shareSourceId: Long,
    ) {
        val status = displayShareSubscriptionState.value
        if (status == null) {
            DebugLog.e(
                TAG,
                "[OnNormalShareStartReceiving] no display share subscription info"
            )
            return
        }
        if (!isMatchedNormalShareSubscriptionInfo(confInstanceType, shareSourceId, status)) {
            DebugLog.e(TAG, "[OnNormalShareStartReceiving] not mattched subscription info")
            return
        }

        viewModelScope.launch {
            normalShareStartEvents.emit(true)
        }
    }

    /**
     * Feeds the init collector, which sends StatusChanged and then Refresh for the new value.
     */
    override fun onShareSourceRequiredAutoChanged(status: DisplayShareSubscriptionInfo?) {
        DebugLog.e(
            TAG,
            "[onShareSourceRequiredAutoChanged] before:${shareSourceRequiredState.value} -> new:${status}"
        )
        shareSourceRequiredState.update {
            status
        }
    }

    /**
     * Dispatches by intent type; an intent of any other type is logged and otherwise ignored.
     */
    fun sendIntent(intent: ShareSourceIntent) {
        DebugLog.e(TAG, "[sendIntent] intent:${intent}")
        if (intent is ShareSourceStatusChangedIntent) {
            handleShareSourceStatusChangedIntent(intent)
        } else if (intent is ShareSourceControlIntent) {
            handleShareSourceControlIntent(intent)
        } else if (intent is RefreshDisplayShareSourceIntent) {
            handleRefreshDisplayShareSourceIntent(intent)
        }
    }

    /**
     * Each call starts its own collection in viewModelScope, which runs until the flow completes
     * or the scope ends. Whichever emission arrives last sets the required state.
     */
    private fun processRecommendedShareSubscriptionInfo(subscriptionInfo: Flow<DisplayShareSubscriptionInfo?>) {
        viewModelScope.launch {
            subscriptionInfo.collect {
                shareSourceRequiredState.update { _ ->
                    it
                }
            }
        }
    }

    /**
     * Replaces the whole list; an equal list is dropped by the StateFlow and triggers nothing.
     */
    override fun onShareSourceListChanged(currentShareList: ShareSourceList?) {
        DebugLog.e(
            TAG,
            "[onShareSourceListChanged] before:${shareSourceListState.value} -> new:${currentShareList}"
        )
        shareSourceListState.update {
            currentShareList
        }
    }

    fun attachToActivity(owner: FragmentActivity) {
        shareSourceUseCase.attachToActivity(owner)
    }

    fun bindShareSourceCommunicatorService(shareSourceCommunicatorService: ShareSourceCommunicatorService) {
        DebugLog.e(TAG, "[bindShareSourceCommunicatorService]")
        this.shareSourceCommunicatorService = shareSourceCommunicatorService
    }

    /**
     * Passes the currently displayed subscription along with the intent so that the use case can
     * compare the new status against it.
     */
    private fun handleShareSourceStatusChangedIntent(intent: ShareSourceStatusChangedIntent) {
        DebugLog.e(TAG, "[handleShareSourceStatusChangedIntent] intent:${intent}")
        shareSourceUseCase.handleShareSourceStatusChanged(displayShareSubscriptionState.value, intent)
    }

    private fun handleShareSourceControlIntent(intent: ShareSourceControlIntent) {
        DebugLog.e(TAG, "[handleShareSourceControlIntent] intent:${intent}")
        // The returned flow goes into the required state, so a control intent leads on to
        // StatusChanged and Refresh through the init collector.
        processRecommendedShareSubscriptionInfo(shareSourceUseCase.handleShareSourceControl(intent))
    }

    private fun handleRefreshDisplayShareSourceIntent(intent: RefreshDisplayShareSourceIntent) {
        DebugLog.e(TAG, "[handleRefreshDisplayShareSourceIntent] intent:${intent}")
        // The refreshed result becomes the displayed subscription, which in turn re-checks the
        // cached content size.
        processDisplayShareSubscriptionInfo(
            shareSourceUseCase.refreshDisplayShareSource(
                displayShareSubscriptionState.value,
                intent
            )
        )
    }

    /**
     * Returns true only for a NormalShare subscription whose confInstanceType and shareSourceId
     * both equal the notified ones. For example, NormalShare(1, 5) notified as (1, 6) returns
     * false.
     */
    private fun isMatchedNormalShareSubscriptionInfo(
        confInstanceType: Int,
        shareSourceId: Long,
        status: DisplayShareSubscriptionInfo,
    ): Boolean {
        if (status.subscriptionInfo !is ShareSubscriptionInfo.NormalShare) {
            DebugLog.e(
                TAG,
                "[isMatchedNormalShareSubscriptionInfo] display share subscription info is not normal share"
            )
            return false
        }
        if (status.subscriptionInfo.confInstanceType == confInstanceType &&
            status.subscriptionInfo.shareSourceId == shareSourceId
        ) {
            return true
        }
        DebugLog.e(
            TAG,
            "[isMatchedNormalShareSubscriptionInfo] display share subscription info is not matched with notified one"
        )
        return false
    }

    private fun processDisplayShareSubscriptionInfo(subscriptionInfo: Flow<DisplayShareSubscriptionInfo?>) {
        viewModelScope.launch {
            subscriptionInfo.collect {
                displayShareSubscriptionState.update { _ ->
                    it
                }
            }
        }
    }

    /**
     * Unregisters before releasing the use cases, so no callback reaches released objects. The
     * service reference is cleared after release.
     */
    override fun onCleared() {
        /**
         * 简单来说：我们需要保证在vm被clear取消监听
         */
        removeListener(this)
        shareSourceUseCase.release()
        shareSinkUseCase.release()
        shareSourceCommunicatorService?.release()
        shareSourceCommunicatorService = null
        super.onCleared()
    }

    /**
     * Emits only for the displayed matching normal share. The width and height come from the share
     * privilege's size pair converted to Int. For example, a pair of 1920 and 1080 for conf 1 and
     * source 5 emits ShareContentSize(1, 5, 1920, 1080).
     */
    override fun onNormalShareContentSizeChanged(
        confInstanceType: Int,
        shareSourceId: Long,
    ) {
        val status = displayShareSubscriptionState.value
        if (status == null) {
            DebugLog.e(
                TAG,
                "[OnNormalShareContentSizeChanged] no display share subscription info"
            )
            return
        }
        if (!isMatchedNormalShareSubscriptionInfo(confInstanceType, shareSourceId, status)) {
            DebugLog.e(TAG, "[OnNormalShareContentSizeChanged] not mattched subscription info")
            return
        }
        val sizePair =
            ShareComponent.getShareSourcePrivilege().getShareContentSize(confInstanceType, shareSourceId)
        val width = sizePair.first.toInt()
        val height = sizePair.second.toInt()
        viewModelScope.launch {
            shareContentSizeEvents.emit(
                ShareContentSize(
                    confInstanceType, shareSourceId, width, height,
                )
            )
        }
    }
}
