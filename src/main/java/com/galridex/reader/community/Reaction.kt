package com.galridex.reader.community

import com.google.gson.annotations.SerializedName

/**
 * A reaction as Gson reads it, with every property a var. groupKey, memberNames, uuid and isMine
 * carry no SerializedName. Gson maps them by their field names both when parsing and when
 * parcelling as JSON, so values set on them survive a Bundle.
 */
data class Reaction(
    @SerializedName("emojiName") var emojiName: String? = null,
    @SerializedName("emojiCode") var emojiCode: String? = null,
    @SerializedName("sender") var sender: Member? = null,
    @SerializedName("reactionType") var reactionType: String? = null,
    @SerializedName("reactionValue") var reactionValue: String? = null,
    @SerializedName("type") var type: String? = null,
    @SerializedName("label") var label: String? = null,
    @SerializedName("member") var member: Member? = null,
    var groupKey: String? = null,
    var memberNames: String? = null,
    var uuid: String? = null,
    var isMine: Boolean = false
) : JsonParcelable() {
    companion object {
        @JvmField
        val CREATOR = JsonCreator(Reaction::class.java)
    }
}
