/*
 * Sends a profile-update verification as a parameter map to the verify endpoint and returns the
 * typed network response.
 */
package verification

import com.galridex.reader.onboarding.mvi.VerifyEmailPhone
import com.galridex.reader.retrofit.ApiInterface
import com.galridex.reader.retrofit.ErrorDetails
import com.galridex.reader.retrofit.NetworkResponse
import loginmvi.VerifyContract
import network.RetrofitClient

/** The phone or email check of a profile update (EmailPhoneViewModel), through v2/login/verify. */
object VerifyRepository {

    suspend fun submit(request: VerifyContract.ProfileUpdateRequest): NetworkResponse<VerifyEmailPhone, ErrorDetails> {
        // mapNotNull drops each pair whose value is null, so a request with only a phone number
        // sends no email or appId key.
        val params = listOf(
            "phone" to request.phone, "email" to request.email, "appId" to request.appId,
            "otp" to request.otp.toString(), "resend" to request.isResend.toString()
        ).mapNotNull { (key, value) -> value?.let { key to it } }.toMap()
        // A new service proxy is created from the shared Retrofit instance on each call.
        return RetrofitClient.retrofit.create(ApiInterface::class.java).verifyEmailPhone(params)
    }
}
