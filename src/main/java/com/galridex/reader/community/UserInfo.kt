/*
 * A user name and token, sent under the userName and fcmToken keys.
 */
package com.galridex.reader.community

import com.google.gson.annotations.SerializedName

data class UserInfo(
    @SerializedName("userName") val userName: String? = null,
    @SerializedName("fcmToken") val fcmToken: String? = null
)
