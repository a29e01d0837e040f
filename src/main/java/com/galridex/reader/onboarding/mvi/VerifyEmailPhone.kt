package com.galridex.reader.onboarding.mvi

import com.google.gson.annotations.SerializedName

/** The server's answer when an email or phone is checked: whether it has accounts, and which. */
data class VerifyEmailPhone(
    val accounts: List<String>? = null,
    val accountExists: Boolean? = null,
    val userExists: Boolean? = null,
    /** v2/login/verify's answer: whether the phone or email was accepted, else why not. */
    @SerializedName("valid") val isVerified: Boolean? = null,
    val message: String? = null
)
