/*
 * A member as Gson reads it, with several optional picture and colour fields side by side. Gson
 * matches each property by its SerializedName key, so renaming a property is harmless, but
 * changing a key changes what is read. Every parameter has a default, so a missing name or
 * firstName stays empty and the three Int type codes stay 0. The object parcels as its JSON text.
 */
package com.galridex.reader.community

import com.google.gson.annotations.SerializedName

data class Member(
    @SerializedName("id") val id: String? = null,
    @SerializedName("uuid") val uuid: String? = null,
    @SerializedName("userId") val userId: String? = null,
    @SerializedName("username") val username: String? = null,
    @SerializedName("name") val name: String = "",
    @SerializedName("firstName") val firstName: String = "",
    @SerializedName("lastName") val lastName: String? = null,
    @SerializedName("avatar") val avatar: String? = null,
    @SerializedName("avatarUrl") val avatarUrl: String? = null,
    @SerializedName("avatarColor") val avatarColor: String? = null,
    @SerializedName("profileImage") val profileImage: String? = null,
    @SerializedName("profilePic") val profilePic: String? = null,
    @SerializedName("pictureUrl") val pictureUrl: String? = null,
    @SerializedName("thumbnailUrl") val thumbnailUrl: String? = null,
    @SerializedName("colorHex") val colorHex: String? = null,
    @SerializedName("headline") val headline: String? = null,
    @SerializedName("joinedAt") val joinedAt: String? = null,
    @SerializedName("role") val role: String? = null,
    @SerializedName("userType") val userType: Int = 0,
    @SerializedName("memberType") val memberType: Int = 0,
    @SerializedName("type") val type: Int = 0
) : JsonParcelable() {
    companion object {
        @JvmField
        val CREATOR = JsonCreator(Member::class.java)
    }
}
