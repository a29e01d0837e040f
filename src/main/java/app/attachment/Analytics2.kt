/*
 * Turns community events into single log lines. Each public helper maps its arguments to named
 * properties and hands them to track, which formats the line and writes it at info level. There is
 * no state and no call order. A ChannelModel argument is reduced to its name, so a null channel or
 * a null name drops that property from the line.
 */
package app.attachment

import android.util.Log
import com.galridex.reader.community.ChannelModel

/**
 * Community analytics events. The app's analytics service is not part of this build, so each
 * event is written to the log under the tag "Analytics".
 */
object Analytics2 {
    private const val TAG = "Analytics"

    fun track(event: String, vararg properties: Pair<String, Any?>) {
        // Null-valued pairs are filtered out before joining. For example, track("x", "a" to 1, "b"
        // to null) logs "x {a=1}". When every value is null, or none are passed, the prefix and
        // postfix still appear and the line reads "x {}".
        Log.i(TAG, event + properties.filter { it.second != null }
            .joinToString(prefix = " {", postfix = "}") { "${it.first}=${it.second}" })
    }

    /**
     * Only channel?.name is logged. The rest of the ChannelModel is not read.
     */
    fun trackMediaOpened(channel: ChannelModel?, senderId: String?, mediaType: String?, messageId: String?, chatType: String?) =
        track("community_media_opened", "channel" to channel?.name, "sender" to senderId,
            "mediaType" to mediaType, "messageId" to messageId, "chatType" to chatType)

    /**
     * The duration goes out as the raw integer, not as a formatted m:ss string.
     */
    fun trackAudioPlay(durationSeconds: Int) = track("community_audio_played", "duration" to durationSeconds)

    fun trackAudioRemoved() = track("community_audio_removed")

    fun trackChannelExpand(groupPosition: Int, categoryTitle: String?, categoryId: String?, expandState: String) =
        track("community_category_toggled", "position" to groupPosition, "categoryTitle" to categoryTitle,
            "categoryId" to categoryId, "state" to expandState)

    fun trackChannelOpen(categoryTitle: String?, categoryId: String?, channelTitle: String?, channelId: String?, status: String?) =
        track("community_channel_opened", "categoryTitle" to categoryTitle, "categoryId" to categoryId,
            "channelTitle" to channelTitle, "channelId" to channelId, "status" to status)

    fun logFileSelected(fileType: String?, size: Long) = track("community_file_selected", "type" to fileType, "count" to size)

    fun trackEvent(channel: ChannelModel?, courseName: String?, courseId: String?, category: String?, messageUuid: String?) =
        track("community_member_viewed", "channel" to channel?.name, "courseName" to courseName,
            "courseId" to courseId, "category" to category, "messageId" to messageUuid)

    fun trackClose(mediaType: String) = track("community_media_closed", "mediaType" to mediaType)

    fun logChannelExit(channel: ChannelModel?, courseId: String?, courseTitle: String?) =
        track("community_channel_details_closed", "channel" to channel?.name, "courseId" to courseId, "course" to courseTitle)

    fun logScreen(mediaType: String) = track("community_media_viewed", "mediaType" to mediaType)

    fun trackMention(channel: ChannelModel?, messageId: String?, recipientType: String?, recipientId: String?) =
        track("community_member_mentioned", "channel" to channel?.name, "messageId" to messageId,
            "recipientType" to recipientType, "recipientId" to recipientId)

    /**
     * These two helpers take non-null strings, so all four properties of logSearch and all four of
     * logSearchResultClick always appear in the line.
     */
    fun logSearch(source: String, query: String, channelName: String, result: String) =
        track("community_search", "source" to source, "query" to query, "channel" to channelName, "result" to result)

    fun logSearchResultClick(source: String, query: String, channelName: String, messageUuid: String) =
        track("community_search_result_clicked", "source" to source, "query" to query, "channel" to channelName,
            "messageId" to messageUuid)

    fun reportMessage(messageId: String?, reasons: String?) =
        track("community_message_reported", "messageId" to messageId, "reasons" to reasons)

    fun reportUser(messageId: String?, reasons: String?, memberName: String?, displayName: String?) =
        track("community_user_reported", "messageId" to messageId, "reasons" to reasons,
            "member" to memberName, "displayName" to displayName)
}
