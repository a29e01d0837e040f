package com.galridex.reader.models

/** A live-class poll as the class's topic sends it; endEpoch is in epoch milliseconds. */
data class PollDetail(
    val id: String = "",
    val type: String = "",
    val pollNumber: Int = 0,
    val pollOptions: Int = 0,
    val includeInLeaderBoard: Boolean = false,
    val active: Boolean = false,
    var endEpoch: Long = 0
)

/** The answers of a poll: the correct options, attempts per option and all attempts. */
data class PollAnswerStats(
    val correctAnswers: List<String>? = null,
    val answerAttempts: Map<String, Int> = emptyMap(),
    val totalAttempts: Int = 0
)

/** A leaderboard event ("LIVE_CLASS_LEADERBOARD" or a poll's) with its first page of users. */
data class LeaderBoardDetail(
    val event: String = "",
    val hasMore: Boolean = false,
    val leaderBoardUsers: List<UserSession>? = null
)
