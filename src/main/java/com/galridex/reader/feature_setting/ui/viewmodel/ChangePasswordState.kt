package com.galridex.reader.feature_setting.ui.viewmodel

import com.galridex.reader.feature_setting.model.ChangePasswordApiResponse
import com.galridex.reader.retrofit.ErrorDetails

/** The state of a password change, as PasswordChangeViewModel publishes it. */
sealed class ChangePasswordState {
    /** Before any request. */
    object Idle : ChangePasswordState()

    object Loading : ChangePasswordState()

    class Success(val response: ChangePasswordApiResponse) : ChangePasswordState()

    class Error(val error: ErrorDetails) : ChangePasswordState()
}
