/*
 * Carries a single createdAt string, null when absent.
 */
package com.galridex.reader.community

import com.google.gson.annotations.SerializedName

data class MarkUnread(
    @SerializedName("createdAt") val createdAt: String? = null
)
