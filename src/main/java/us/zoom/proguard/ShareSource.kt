package us.zoom.proguard

/** What a viewer subscribes to see of a share. */
sealed class ShareSubscriptionInfo {
    /** A participant's normal screen share, by conference instance and source id. */
    data class NormalShare(val confInstanceType: Int, val shareSourceId: Long) : ShareSubscriptionInfo()
}

/** A share that may be shown, with the name of who shares it. */
data class DisplayShareSubscriptionInfo(val subscriptionInfo: ShareSubscriptionInfo, val userName: String)

/** The shares running in the meeting, oldest first. */
data class ShareSourceList(val sources: List<DisplayShareSubscriptionInfo>)

/** The size of a normal share's content. */
data class ShareContentSize(val confInstanceType: Int, val shareSourceId: Long, val width: Int, val height: Int)

/** What the share source view model is asked to do. */
sealed interface ShareSourceIntent

sealed class ShareSourceStatusChangedIntent : ShareSourceIntent {
    /** The share that must be shown now (null for none). */
    data class StatusChanged(val required: DisplayShareSubscriptionInfo?) : ShareSourceStatusChangedIntent()
}

sealed class RefreshDisplayShareSourceIntent : ShareSourceIntent {
    object Refresh : RefreshDisplayShareSourceIntent()
    object SourceListChanged : RefreshDisplayShareSourceIntent()
}

sealed class ShareSourceControlIntent : ShareSourceIntent {
    /** The viewer picks the share to watch. */
    data class Select(val info: DisplayShareSubscriptionInfo) : ShareSourceControlIntent()
}

/** Hears the running shares and the share the engine requires to be shown. */
interface ShareSourceListener {
    fun onShareSourceListChanged(currentShareList: ShareSourceList?)
    fun onShareSourceRequiredAutoChanged(status: DisplayShareSubscriptionInfo?)
}

/** Keeps the listeners of the share sources. */
interface ShareSourceStateListener {
    fun addListener(listener: ShareSourceListener)
    fun removeListener(listener: ShareSourceListener)
}

/** Hears the share sink: a share's first frame received, its content resized. */
interface ShareSinkListener {
    fun onNormalShareStartReceiving(confInstanceType: Int, shareSourceId: Long)
    fun onNormalShareContentSizeChanged(confInstanceType: Int, shareSourceId: Long)
}

/** A service that talks to the share's source on the view model's behalf until released. */
interface ShareSourceCommunicatorService {
    fun release()
}
