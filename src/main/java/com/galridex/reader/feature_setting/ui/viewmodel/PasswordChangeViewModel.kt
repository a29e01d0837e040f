/*
 * Runs a password change through SettingRepository and reports its progress as a
 * ChangePasswordState, which callers can read as a StateFlow or as LiveData. changePassword sets
 * Loading right away, then in viewModelScope replaces it with Success or Error, depending on which
 * NetworkResponse kind the repository returns.
 */
package com.galridex.reader.feature_setting.ui.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope
import com.galridex.reader.feature_setting.data.SettingRepository
import com.galridex.reader.feature_setting.model.ChangePasswordApiResponse
import com.galridex.reader.retrofit.ErrorDetails
import com.galridex.reader.retrofit.NetworkResponse
import support.ContextHelper
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class PasswordChangeViewModel(
    private val settingRepository: SettingRepository,
    private val resourceProvider: ContextHelper
) : ViewModel() {

    /**
     * Starts at Idle, so observers have a value before any request is made; only this class can
     * write it, because the mutable flow is private.
     */
    private val _changePasswordState =
        MutableStateFlow<ChangePasswordState>(ChangePasswordState.Idle)
    val changePasswordState: StateFlow<ChangePasswordState> = _changePasswordState

    /**
     * Converted from the same flow, so LiveData observers get the same states as flow collectors.
     */
    val changePasswordLiveData = _changePasswordState.asLiveData()

    fun changePassword(userId: String, options: Map<String, String>) {
        // Set before the coroutine starts, so Loading is published even if the request finishes at
        // once.
        _changePasswordState.value = ChangePasswordState.Loading
        viewModelScope.launch {
            when (val networkResult = settingRepository.changePassword(userId, options)) {
                is NetworkResponse.SuccessResponse -> {
                    // A success without a body, such as a no-content reply, is published as an empty response.
                    (networkResult.body ?: ChangePasswordApiResponse(null, null)).let {
                        _changePasswordState.value =
                            ChangePasswordState.Success(it)
                    }
                }

                is NetworkResponse.ApiErrorResponse -> {
                    // ErrorDetails is built from the whole error response, not from a message
                    // extracted here.
                    _changePasswordState.value =
                        ChangePasswordState.Error(ErrorDetails(networkResult))
                }
            }
        }
    }
}
