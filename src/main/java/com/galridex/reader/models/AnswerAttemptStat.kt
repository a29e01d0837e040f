package com.galridex.reader.models

/** One option's share of a live poll's attempts, as a whole-number percentage. */
data class AnswerAttemptStat(val option: String, val attemptPercentage: Int)
