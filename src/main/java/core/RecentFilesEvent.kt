package core

import com.galridex.reader.community.ReportMessageOrUser

/** Events of the community screens' shared view model. */
sealed class RecentFilesEvent {
    /** Pinned messages of a channel, paged from [offset]. */
    data class Load(val entityUuid: String?, val channelUuid: String?, val offset: String?, val batch: String?) : RecentFilesEvent()
    data class LoadReasons(val contentReportType: String) : RecentFilesEvent()
    data class ReportMessage(val entityUuid: String?, val channelUuid: String?, val messageUuid: String?, val body: ReportMessageOrUser) : RecentFilesEvent()
    data class ReportUser(val entityUuid: String?, val channelUuid: String?, val body: ReportMessageOrUser) : RecentFilesEvent()
    data class SearchMembers(val entityUuid: String?, val channelUuid: String?, val query: String) : RecentFilesEvent()
    data class LoadFiles(val channelUuid: String?) : RecentFilesEvent()
    /** The members of a channel. */
    data class LoadMembers(val entityUuid: String?, val channelUuid: String?) : RecentFilesEvent()
}
