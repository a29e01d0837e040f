package com.galridex.reader.community

import com.google.gson.annotations.SerializedName

/**
 * A message page as an ArrayList, with a count defaulting to 0.
 */
data class MessageMainResponse(
    @SerializedName("messages") val messages: ArrayList<MessageModel>? = null,
    @SerializedName("count") val count: Int = 0
)
