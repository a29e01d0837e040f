package com.galridex.reader.models

/** One page of live sessions (liveSessions/list). */
data class LiveSessionsListResponse(
    val data: ArrayList<LiveSessionModel>? = null,
    val total: Int? = null,
    val hasMore: Boolean? = null
)
