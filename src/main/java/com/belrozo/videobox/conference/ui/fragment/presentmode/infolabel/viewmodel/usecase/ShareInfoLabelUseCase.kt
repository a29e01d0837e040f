/*
 * Maps each name the repository emits to a ShareUserInfoState and each waiting message to a
 * WaitingInfoState for the label, and offers a one-item flow whose state has a null name.
 * attachActivity only forwards to the repository.
 */
package com.belrozo.videobox.conference.ui.fragment.presentmode.infolabel.viewmodel.usecase

import androidx.fragment.app.FragmentActivity
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import us.zoom.proguard.ShareInfoLabelRepository
import us.zoom.proguard.ShareUserInfoState
import us.zoom.proguard.WaitingInfoState

/** Turns the meeting's share state into the label's states. */
class ShareInfoLabelUseCase(private val repository: ShareInfoLabelRepository) {
    fun attachActivity(activity: FragmentActivity) = repository.attachActivity(activity)
    fun shareUserInfoFlow(): Flow<ShareUserInfoState> = repository.shareUserName.map { ShareUserInfoState(it) }
    fun emptyShareUserInfoFlow(): Flow<ShareUserInfoState> = flowOf(ShareUserInfoState(null))
    fun waitingInfoFlow(): Flow<WaitingInfoState> = repository.waitingMessage.map { WaitingInfoState(it) }
}
