/*
 * A page of bookmarks with its count; each Bookmark pairs a message with its entity and channel,
 * and unlike those models it is not Parcelable.
 */
package com.galridex.reader.community

import com.google.gson.annotations.SerializedName

data class MessageBookMarkMessageResponse(
    @SerializedName("bookmarks") val bookmarks: List<Bookmark>? = null,
    @SerializedName("count") val count: Int = 0
) {
    data class Bookmark(
        @SerializedName("message") val message: MessageModel? = null,
        @SerializedName("entity") val entity: Entity? = null,
        @SerializedName("channel") val channel: ChannelModel? = null
    )
}
