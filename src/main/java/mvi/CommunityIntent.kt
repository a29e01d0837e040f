package mvi

/** What the search, mentions and bookmarks screen asks of CommunityViewModel. */
sealed class CommunityIntent {
    /** Messages of the channel matching [searchText], optionally only from the member [user]. */
    data class SearchMessages(
        val createdAt: String?,
        val searchText: String,
        val entityUid: String?,
        val channelUid: String?,
        val user: String? = null
    ) : CommunityIntent()

    /** Members of the channel whose names start with [username], offered as "from:@" targets. */
    data class FetchMembers(val entityUid: String, val channelUid: String, val username: String) : CommunityIntent()

    data class FetchMentions(val createdAt: String?) : CommunityIntent()

    data class FetchBookmarks(val createdAt: String?) : CommunityIntent()
}
