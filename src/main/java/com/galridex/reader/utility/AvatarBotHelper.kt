package com.galridex.reader.utility

import com.galridex.applicationlevel.ApplicationLevel
import com.galridex.reader.models.AvatarMappingObj
import com.galridex.reader.models.BotDetail
import java.net.URLEncoder

/**
 * Avatar and agent bot helpers.
 */
object AvatarBotHelper {

    /**
     * The mapping is cached for the lifetime of the process.
     */
    private var avatarMapping: AvatarMappingObj? = null
    private var loaded = false

    private fun buildBotUrl(bot: BotDetail, appLevel: ApplicationLevel, sessionUtility: SessionUtility): String {
        val fullHostUrl = "https://" + appLevel.baseUrl + "/talk/" + (bot.slug ?: "")
        val encoded = fullHostUrl.replace(":", "%3A", false)
        // The name is percent-encoded. A null name is concatenated into the URL as the text "null".
        val encodedName = bot.name?.let { URLEncoder.encode(it, "UTF-8").replace("+", "%20", false) }
        val baseUrl = AppConfig.getEndpointUrl("BASE_URL")
        val sessionId = appLevel.sessionId
        val userId = appLevel.userId
        val organisationId = appLevel.organisationId
        // Logged-in users go through the BASE_URL endpoint with their session token and user id.
        // Other users open the host's talk page directly.
        return if (sessionUtility.isLoggedIn()) {
            baseUrl + "ai/bot?orgId=" + organisationId + "&mobile=mobile&os=android" +
                "&authToken=" + sessionId + "&userId=" + userId +
                "&botUrl=" + encoded + "&botName=" + encodedName
        } else {
            "$fullHostUrl?botName=$encodedName&os=android"
        }
    }

    /**
     * Gets the avatar bot URL and passes the item id to ThreadIdCache.
     */
    fun getAvatarUrlAndTrack(app: ApplicationLevel, sessionUtility: SessionUtility, itemId: String): String {
        val avatar = avatarMapping?.avatar
        return if (avatar != null) {
            val avatarSlug = buildBotUrl(avatar, app, sessionUtility)
            // The returned value is discarded and does not affect the URL returned.
            ThreadIdCache.getThreadId(itemId)
            avatarSlug
        } else ""
    }

    /**
     * Gets the avatar image URL from mapping and CDN base.
     */
    fun getAvatarImageUrl(): String {
        val avatar = avatarMapping?.avatar ?: return ""
        // Avatar image URL = cloudfront base + avatar image path
        val base = ApplicationLevel.getInstance().cloudfrontBase ?: return ""
        return base + avatar.image
    }

    /**
     * Gets the avatar bot URL (without thread tracking).
     */
    fun getAvatarUrl(app: ApplicationLevel, sessionUtility: SessionUtility): String {
        val avatar = avatarMapping?.avatar
        return if (avatar != null)
            buildBotUrl(avatar, app, sessionUtility)
        else ""
    }

    /**
     * Gets the agent bot URL.
     */
    fun getAgentUrl(app: ApplicationLevel, sessionUtility: SessionUtility): String {
        val agent = avatarMapping?.agent
        return if (agent != null)
            buildBotUrl(agent, app, sessionUtility)
        else ""
    }

    /**
     * Loads avatar mapping from session utility if not already loaded.
     */
    fun loadAvatarMapping(sessionUtility: SessionUtility) {
        if (!loaded) {
            val mappingJson = sessionUtility.avatarMappingJson
            if (mappingJson != null) {
                avatarMapping = toAvatarMappingObj(org.json.JSONObject(mappingJson).toJsonObject())
            }
            // This is set even when no JSON is stored, so a mapping saved later is not read on
            // later calls.
            loaded = true
        }
    }

    /**
     * True when there is no avatar or agent mapping, or when the session is not a guest session.
     */
    fun isAvatarUnavailable(sessionUtility: SessionUtility): Boolean {
        // && binds tighter than ||, so a missing avatar alone does not make this true while an
        // agent exists.
        return (avatarMapping == null
                || avatarMapping!!.avatar == null && avatarMapping!!.agent == null
                || !sessionUtility.isGuest)
    }

    /**
     * Whether both avatar and agent mappings exist.
     */
    fun hasAvatarAndAgent(): Boolean {
        // This throws NullPointerException unless loadAvatarMapping has produced a mapping. Check
        // isAvatarUnavailable first.
        return avatarMapping!!.avatar != null && avatarMapping!!.agent != null
    }
}
