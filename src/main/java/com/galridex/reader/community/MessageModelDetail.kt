/*
 * Wraps one message under the message key.
 */
package com.galridex.reader.community

import com.google.gson.annotations.SerializedName

data class MessageModelDetail(
    @SerializedName("message") val message: MessageModel? = null
)
