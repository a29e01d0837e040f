/*
 * An entity and its channels from JSON; uuid and the mutable channel list may change in place, and
 * the object parcels as JSON.
 */
package com.galridex.reader.community

import com.google.gson.annotations.SerializedName

data class Entity(
    @SerializedName("title") val title: String? = null,
    @SerializedName("externalId") val externalId: String? = null,
    @SerializedName("uuid") var uuid: String? = null,
    @SerializedName("channels") var channels: MutableList<ChannelModel>? = null
) : JsonParcelable() {
    companion object {
        @JvmField
        val CREATOR = JsonCreator(Entity::class.java)
    }
}
