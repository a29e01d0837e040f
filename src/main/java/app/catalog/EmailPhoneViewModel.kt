/*
 * Submits a profile update request through VerifyRepository on viewModelScope and reports the
 * outcome as one-shot events: true on verifiedLiveData when a successful body says verified,
 * otherwise the server message on errorLiveData.
 */
package app.catalog

import loginmvi.VerifyContract
import verification.VerifyRepository
import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.viewModelScope
import com.galridex.reader.onboarding.mvi.VerifyEmailPhone
import com.galridex.reader.retrofit.NetworkResponse
import kotlinx.coroutines.launch
import livedata.SingleLiveEvent

class EmailPhoneViewModel(application: Application) : AndroidViewModel(application) {

    private val verifiedState = SingleLiveEvent<Boolean>()
    val verifiedLiveData: LiveData<Boolean> = verifiedState

    private val errorState = SingleLiveEvent<String?>()
    val errorLiveData: LiveData<String?> = errorState

    fun handleViewEvent(viewEvent: VerifyContract.ProfileUpdateRequest) {
        viewModelScope.launch {
            val result = VerifyRepository.submit(viewEvent)
            if (result is NetworkResponse.SuccessResponse) {
                // A null body or a false or null isVerified falls to the else branch, which can
                // post a null message.
                if (result.body?.isVerified == true)
                    verifiedState.value = true
                else {
                    errorState.value = result.body?.message
                }
            } else if (result is NetworkResponse.ApiErrorResponse) {
                errorState.value = result.body?.message
            }
        }
    }
}
