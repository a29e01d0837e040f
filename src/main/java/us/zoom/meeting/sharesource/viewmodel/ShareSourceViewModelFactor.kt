package us.zoom.meeting.sharesource.viewmodel

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import us.zoom.meeting.sharesource.usecase.ShareSinkUseCase
import us.zoom.meeting.sharesource.usecase.ShareSourceUseCase

/** Makes the activity's share source view model over the share engine's use cases. */
class ShareSourceViewModelFactor(private val activity: FragmentActivity) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        ShareSourceViewModel(ShareSinkUseCase(), ShareSourceUseCase()).apply { attachToActivity(activity) } as T
}
