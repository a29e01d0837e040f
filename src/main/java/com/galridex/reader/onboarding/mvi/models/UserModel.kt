package com.galridex.reader.onboarding.mvi.models

/** The signed-in user as user/getById returns it. */
data class UserModel(
    val userId: String? = null,
    val orgId: String? = null,
    val email: String? = null,
    val fname: String? = null,
    val phone: String? = null,
    val password: String? = null,
    val userName: String? = null,
    val userType: String? = null,
    val loginToken: String? = null,
    val authToken: String? = null,
    val sessionToken: String? = null,
    val signUp: Boolean? = null,
    val dummyEmail: Boolean? = null
)
