package com.galridex.reader.onboarding.mvi

import com.google.gson.annotations.SerializedName

/** The server's answer to a login: the org, user and tokens of the new session. */
data class LoginModel(
    @SerializedName("_id") val organisationId: String? = null,
    val userId: String? = null,
    val authToken: String? = null,
    @SerializedName("microserviceAuthToken") val microToken: String? = null,
    val communityToken: String? = null,
    val sessionId: String? = null,
    val userEmail: String? = null,
    val email: String? = null,
    val phone: String? = null,
    val fname: String? = null,
    val name: String? = null,
    val userName: String? = null,
    val userType: String? = null,
    val password: String? = null,
    val loginToken: String? = null,
    val accessToken: String? = null,
    val newUser: Boolean? = null,
    val success: Boolean? = null,
    val signUp: Boolean? = null,
    val phoneOtpLoginUnverified: Boolean? = null,
    val phoneVerificationRequired: Boolean? = null
) {
    /** The session's auth token, as the login screens call it. */
    val sessionAuthToken: String? get() = authToken
}
