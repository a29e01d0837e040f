package com.galridex.reader.home.livesessions

/** The body of a live-session list request (CategoryRepository.fetchLiveSessions): filters, page and sort. */
data class LiveSessionApiModel(
    val filters: Any? = null,
    val page: Int = 0,
    val pageSize: Int = 20,
    val sort: Sort? = null,
    val searchQuery: String? = null
)

/** Sorts the list by one field, "ascend" or "descend". */
data class Sort(val field: String, val order: String)

/** A filter condition: the field compared with value by operator (e.g. "EQUALS"). */
data class PastSession(val operator: String, val value: Boolean)

data class HappeningNow(val operator: String, val value: Boolean)
