package com.galridex.reader.models

/** The learner's answer to a live-class poll, sent to /app/poll.answer. */
data class PollAnswer(val pollId: String, val submitStartEpoch: Long, val selectedAnswers: List<String>)

/** A poll's new end time (POLL_ADD_TIME), in epoch milliseconds. */
data class PollAddTime(val endEpoch: Long = 0)

/** A chat switch event of a live class (CHAT_ENABLED, PRIVATE_CHAT_DISABLED ...). */
data class WebinarChatModel(val event: String = "")

/** A status the user's queue sends back; for a rejected POLL_ANSWER its data holds the poll's answers. */
data class PollAnswerResponse(val code: Int = 0, val data: PollAnswerData? = null)

data class PollAnswerData(
    val event: String = "",
    val correctAnswers: List<String>? = null,
    val answerAttempts: Map<String, Int> = emptyMap(),
    val totalAttempts: Int = 0
)

fun PollAnswerData.toPollAnswerStats() = PollAnswerStats(correctAnswers, answerAttempts, totalAttempts)
