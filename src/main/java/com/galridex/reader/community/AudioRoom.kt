/*
 * Session id and active flag from JSON; each null when absent.
 */
package com.galridex.reader.community

import com.google.gson.annotations.SerializedName

data class AudioRoom(
    @SerializedName("sessionId") val sessionId: String? = null,
    @SerializedName("isActive") val isActive: Boolean? = null
)
