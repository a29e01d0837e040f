package com.galridex.reader.community

import com.google.gson.annotations.SerializedName

/** Socket event: a message of a channel was pinned. */
data class PinMessageModel(
    @SerializedName("messageUuid") val messageUuid: String? = null,
    @SerializedName("channelUuid") val channelUuid: String? = null
)
