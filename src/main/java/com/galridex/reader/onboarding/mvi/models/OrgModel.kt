package com.galridex.reader.onboarding.mvi.models

import com.google.gson.annotations.SerializedName

/** The org's config as the sign-in screens read it: the profile fields a user fills in. */
data class OrgModel(
    @SerializedName("userProfileFields") var setting: ArrayList<UserProfileField>? = null
) {
    val userProfileFields: List<UserProfileField>? get() = setting
}
