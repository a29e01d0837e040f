/*
 * Gson-mapped bot details for each surface, plus agent and avatar presence flags. The Kotlin
 * defaults for the flags are false, and chatBotDetail is read from the website_landing key.
 */
package com.galridex.reader.models

import com.google.gson.annotations.SerializedName

data class VisiBilityMapping(
    val agentExist: Boolean? = false,
    val avatarExist: Boolean? = false,
    @SerializedName("android_logged_in")val androidLoggedIn: BotDetail? = null,
    @SerializedName("android_logged_out")val androidLoggedOut: BotDetail? = null,
    @SerializedName("website_landing")val chatBotDetail: BotDetail? = null,
    @SerializedName("android_logged_out")val helpBotDetail: BotDetail? = null
)
