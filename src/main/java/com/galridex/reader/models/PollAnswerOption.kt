package com.galridex.reader.models

/** One answer option of a live poll, and whether the learner has it selected. */
data class PollAnswerOption(val option: String, var selected: Boolean? = false)
