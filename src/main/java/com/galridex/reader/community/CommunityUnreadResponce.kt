/*
 * Holds one hasUnread flag from JSON; null when the key is missing.
 */
package com.galridex.reader.community

import com.google.gson.annotations.SerializedName

data class CommunityUnreadResponce(
    @SerializedName("hasUnread") val hasUnread: Boolean? = null
)
