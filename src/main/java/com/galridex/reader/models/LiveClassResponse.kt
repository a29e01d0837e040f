package com.galridex.reader.models

/**
 * A live class item as the server describes it (fetchLiveClassDetail), or as a live class screen
 * builds it from its launch extras.
 */
class LiveClassResponse {
    var resource: LiveClassResource? = null
    var mobileParticipantAuthToken: String? = null
    /** Seconds until the class starts. */
    var timeToLive: Long? = null
    /** The class's host (ADMIN_ID). */
    var createdBy: String? = null
}

class LiveClassResource {
    var isLive: Boolean? = null
    var streamEnded: Boolean? = null
    var preClassMessage: String? = null
    var postClassMessage: String? = null
    var courseAssetType: String? = null
    var whiteboardPDFLink: String? = null
    var streamUrl: String? = null
    var preferredResolution: String? = null
    var chatEnabled: Boolean? = null
    var privateChatEnabled: Boolean? = null
}
