/*
 * Immutable record of a user's answer statistics: answer counts, timing figures, poll id, and an
 * Int flag for whether the answer was correct.
 */
package com.galridex.reader.models

data class UserSession(
    val createdDate: CreateDateObj,
    val id: String,
    val name: String,
    val imageUrl: String,
    val totalCorrectAnswers: Int,
    val totalAttempts: Int,
    val averageTimeTaken: Double,
    val timeTaken: Double? = 0.0,
    val totalTimeTaken: Double?,
    val pollId: String,
    val isAnswerCorrect: Int
)
