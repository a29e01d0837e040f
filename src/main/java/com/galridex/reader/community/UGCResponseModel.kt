/*
 * A reasons list and success flag, each null when absent.
 */
package com.galridex.reader.community

import com.google.gson.annotations.SerializedName

data class UGCResponseModel(
    @SerializedName("reasons") val reasons: List<Reasons>? = null,
    @SerializedName("isSuccess") val isSuccess: Boolean? = null
)
