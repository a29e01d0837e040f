/*
 * A message as Gson reads it, plus flags the app sets for display. Those unannotated flags are
 * still ordinary fields, so Gson writes them when the object parcels as JSON, and they survive a
 * trip through a Bundle. Parsing leaves them at their defaults unless the JSON has keys of the
 * same names. Missing isReply and isDeleted read as false, while the other optional flags stay
 * null. Vars such as text, pinned, reactions and replyCount can be changed in place.
 */
package com.galridex.reader.community

import com.google.gson.annotations.SerializedName

data class MessageModel(
    @SerializedName("id") val id: String? = null,
    @SerializedName("messageId") val messageId: String? = null,
    @SerializedName("uuid") val uuid: String? = null,
    @SerializedName("text") var text: String? = null,
    @SerializedName("createdAt") val createdAt: String? = null,
    @SerializedName("timestamp") val timestamp: String? = null,
    @SerializedName("time") val time: String? = null,
    @SerializedName("sender") val sender: Member? = null,
    @SerializedName("member") val member: Member? = null,
    @SerializedName("entity") val entity: Entity? = null,
    @SerializedName("channel") val channel: ChannelModel? = null,
    @SerializedName("pinned") var pinned: Boolean? = null,
    @SerializedName("isBookmarked") var isBookmarked: Boolean? = null,
    @SerializedName("replyCount") var replyCount: Int? = null,
    @SerializedName("participants") var participants: ArrayList<Member>? = null,
    @SerializedName("isReply") var isReply: Boolean = false,
    @SerializedName("isUnread") var isUnread: Boolean? = null,
    @SerializedName("reactions") var reactions: List<Reaction>? = null,
    @SerializedName("metadata") var metadata: Metadata? = null,
    @SerializedName("isDeleted") var isDeleted: Boolean = false,
    @SerializedName("pinningMessageCreatedAt") val pinningMessageCreatedAt: String? = null,
    // Set by the app, not sent by the API.
    var isHighlighted: Boolean = false,
    var isWelcomeMessage: Boolean = false,
    var isFromBlockedUser: Boolean = false,
    var isNotificationPrompt: Boolean = false,
    var isNotificationEnabled: Boolean = false,
    var isLoading: Boolean = false,
    var isPlaceholder: Boolean = false,
    var isLocal: Boolean = false
) : JsonParcelable() {
    companion object {
        @JvmField
        val CREATOR = JsonCreator(MessageModel::class.java)
    }
}
