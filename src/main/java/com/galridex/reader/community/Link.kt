/*
 * A link preview as Gson reads it, with image and favicon addresses as lists and a success flag;
 * every field is null when its key is absent, and the object parcels as its JSON text.
 */
package com.galridex.reader.community

import com.google.gson.annotations.SerializedName

data class Link(
    @SerializedName("isSuccess") val isSuccess: Boolean? = null,
    @SerializedName("title") val title: String? = null,
    @SerializedName("images") val images: List<String>? = null,
    @SerializedName("favicons") val favicons: List<String>? = null,
    @SerializedName("siteName") val siteName: String? = null,
    @SerializedName("description") val description: String? = null,
    @SerializedName("url") val url: String? = null
) : JsonParcelable() {
    companion object {
        @JvmField
        val CREATOR = JsonCreator(Link::class.java)
    }
}
