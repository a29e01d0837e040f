package com.galridex.reader.models

import com.google.gson.annotations.SerializedName

/**
 * A live class item as the server describes it (fetchLiveClassDetail), or as a live class screen
 * builds it from its launch extras.
 */
class LiveClassResponse {
    @SerializedName("galridex:resource") var resource: LiveClassResource? = null
    var mobileParticipantAuthToken: String? = null
    /** Seconds until the class starts. */
    @SerializedName("secondsTillLive") var timeToLive: Long? = null
    /** The class's host (ADMIN_ID). */
    var createdBy: String? = null
}

class LiveClassResource {
    @SerializedName("galridex:isLive") var isLive: Boolean? = null
    @SerializedName("galridex:streamEnded") var streamEnded: Boolean? = null
    @SerializedName("galridex:preClassMessage") var preClassMessage: String? = null
    @SerializedName("galridex:postClassMessage") var postClassMessage: String? = null
    @SerializedName("galridex:type") var courseAssetType: String? = null
    @SerializedName("galridex:whiteboardPDFLink") var whiteboardPDFLink: String? = null
    @SerializedName("galridex:streamUrl") var streamUrl: String? = null
    @SerializedName("galridex:preferredResolution") var preferredResolution: String? = null
    @SerializedName("galridex:chatEnabled") var chatEnabled: Boolean? = null
    @SerializedName("galridex:privateChatEnabled") var privateChatEnabled: Boolean? = null
}
