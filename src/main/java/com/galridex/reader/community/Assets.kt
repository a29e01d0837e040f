/*
 * One file record as Gson reads it; each field stays null when its key is absent, and the object
 * parcels as its JSON text.
 */
package com.galridex.reader.community

import com.google.gson.annotations.SerializedName

data class Assets(
    @SerializedName("type") val type: String? = null,
    @SerializedName("url") val url: String? = null,
    @SerializedName("title") val title: String? = null,
    @SerializedName("createdAt") val createdAt: String? = null,
    @SerializedName("uuid") val uuid: String? = null,
    @SerializedName("bucketKey") val bucketKey: String? = null,
    @SerializedName("thumbnail") val thumbnail: String? = null,
    @SerializedName("duration") val duration: Number? = null,
    @SerializedName("size") val size: String? = null
) : JsonParcelable() {
    companion object {
        @JvmField
        val CREATOR = JsonCreator(Assets::class.java)
    }
}
