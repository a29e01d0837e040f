/*
 * A pinned message entry as Gson reads it. isLocal has no SerializedName, yet Gson still writes it
 * under its field name, so its value is kept when the object parcels as JSON.
 */
package com.galridex.reader.community

import com.google.gson.annotations.SerializedName

data class PinnedMessageModel(
    @SerializedName("id") val id: String? = null,
    @SerializedName("message") val message: MessageModel? = null,
    @SerializedName("sender") val sender: Member? = null,
    @SerializedName("createdAt") val createdAt: String? = null,
    @SerializedName("isHidden") var isHidden: Boolean = false,
    @SerializedName("isDeleted") var isDeleted: Boolean = false,
    var isLocal: Boolean = false
) : JsonParcelable() {
    companion object {
        @JvmField
        val CREATOR = JsonCreator(PinnedMessageModel::class.java)
    }
}
