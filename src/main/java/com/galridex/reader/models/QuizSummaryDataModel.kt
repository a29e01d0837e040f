package com.galridex.reader.models

/** Question counts of one quiz section, as the quiz summary shows them. */
data class QuizSummaryDataModel(
    val sectionName: String,
    val totalQuestions: Int = 0,
    val answeredQuestions: Int = 0,
    val unAnsweredQuestions: Int = 0,
    val markedForReview: Int = 0,
    val answeredAndMarkedForReview: Int = 0,
    val notVisited: Int = 0
)
