package com.galridex.reader.onboarding.mvi

/** The server's answer when an email or phone is checked: whether it has accounts, and which. */
data class VerifyEmailPhone(
    val accounts: List<String>? = null,
    val accountExists: Boolean? = null,
    val userExists: Boolean? = null
)
