package us.zoom.proguard

import com.belrozo.videobox.conference.ui.fragment.presentmode.infolabel.viewmodel.intent.IShareInfoLabelIntent

sealed class ShareInfoLabelWaitingIntent : IShareInfoLabelIntent {
    object Start : ShareInfoLabelWaitingIntent()
    object Stop : ShareInfoLabelWaitingIntent()
}

sealed class ShareInfoLabelShareUserIntent : IShareInfoLabelIntent {
    object Start : ShareInfoLabelShareUserIntent()
    data class Hide(val hide: Boolean) : ShareInfoLabelShareUserIntent()
    object Reset : ShareInfoLabelShareUserIntent()
}

/** The sharer's name to show, or null to show none. */
data class ShareUserInfoState(val userInfo: String?)

/** The waiting message to show, or null to show none. */
data class WaitingInfoState(val waitingInfo: String?)
