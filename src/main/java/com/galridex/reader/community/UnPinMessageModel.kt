package com.galridex.reader.community

import com.google.gson.annotations.SerializedName

/** Socket event: a message of a channel was unpinned. */
data class UnPinMessageModel(
    @SerializedName("messageUuid") val messageUuid: String? = null,
    @SerializedName("channelUuid") val channelUuid: String? = null
)
