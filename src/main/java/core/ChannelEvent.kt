package core

import com.galridex.reader.community.ReportMessageOrUser

/** Events of the community screens' shared view model. */
sealed class ChannelEvent {
    /** Pinned messages of a channel, paged from [offset]. */
    data class Load(val entityUuid: String?, val channelUuid: String?, val offset: String?, val batch: String?) : ChannelEvent()
    data class LoadReasons(val contentReportType: String) : ChannelEvent()
    data class ReportMessage(val entityUuid: String?, val channelUuid: String?, val messageUuid: String?, val body: ReportMessageOrUser) : ChannelEvent()
    data class ReportUser(val entityUuid: String?, val channelUuid: String?, val body: ReportMessageOrUser) : ChannelEvent()
    data class SearchMembers(val entityUuid: String?, val channelUuid: String?, val query: String) : ChannelEvent()
    data class LoadFiles(val channelUuid: String?) : ChannelEvent()
    /** The members of a channel. */
    data class LoadMembers(val entityUuid: String?, val channelUuid: String?) : ChannelEvent()
}
