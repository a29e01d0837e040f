/*
 * One channel as Gson reads it, parcelled as its JSON text. Every parameter has a default, so
 * Kotlin gives Gson a no-arg constructor; a missing title stays empty and missing counts stay 0.
 * The counts are vars and can be changed in place.
 */
package com.galridex.reader.community

import com.google.gson.annotations.SerializedName

data class ChannelModel(
    @SerializedName("id") val id: String? = null,
    @SerializedName("name") val name: String? = null,
    @SerializedName("title") val title: String = "",
    @SerializedName("description") val description: String? = null,
    @SerializedName("createdAt") val createdAt: String? = null,
    @SerializedName("unreadCount") var unreadCount: Int = 0,
    @SerializedName("mentionCount") var mentionCount: Int = 0,
    @SerializedName("pendingCount") var pendingCount: Int = 0,
    @SerializedName("isAudioRoomActive") var isAudioRoomActive: Boolean? = null,
    @SerializedName("role") val role: String? = null
) : JsonParcelable() {
    companion object {
        @JvmField
        val CREATOR = JsonCreator(ChannelModel::class.java)
    }
}
