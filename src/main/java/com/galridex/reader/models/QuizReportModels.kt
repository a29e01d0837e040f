package com.galridex.reader.models

import com.google.gson.JsonObject

/** A quiz's report: the learner's practice and live reports, the assessment's question set and the report's web address. */
data class AssessmentReportResponse(
    var practiceReport: QuizUserReport? = null,
    var liveReport: QuizUserReport? = null,
    val assessment: QuizReportAssessment? = null,
    val reportUrl: String? = null
)

/** The assessment of a report; questionResObject holds its questions ("galridex:questions") and settings. */
data class QuizReportAssessment(val questionResObject: JsonObject? = null)

/** One mode's report (practice or live) of the learner: per attempt, per question, section, difficulty and goal. */
data class QuizUserReport(
    val userAssessmentLevelReports: List<UserAssessmentLevelReportData>? = null,
    val userQuestionLevelReports: List<UserQuestionLevelReportData>? = null,
    val sectionLevelReport: List<JsonObject>? = null,
    val difficultyLevelReports: List<DifficultyLevelReportData>? = null,
    val userGoalLevelReports: List<GoalLevelReport>? = null,
    val averagePerformanceReports: AveragePerformanceReport? = null,
    val rank: Int? = null
)

/** One attempt's totals. */
data class UserAssessmentLevelReportData(
    val attemptId: String = "",
    val createdDate: CreateDateObj? = null,
    val marksObtained: Double = 0.0,
    val percentage: Double = 0.0,
    val percentile: Double = 0.0,
    val totalTime: Double = 0.0,
    val correctQuestions: Double = 0.0,
    val incorrectQuestions: Double = 0.0,
    val skippedQuestions: Double? = null,
    val accuracy: Double = 0.0
)

/** One attempt's answers: each question's numbers (by question id) and the ids answered right and wrong. */
data class UserQuestionLevelReportData(
    val attemptId: String = "",
    val userQuestionReport: JsonObject? = null,
    val correctQuestionIds: List<String> = emptyList(),
    val incorrectQuestionIds: List<String> = emptyList()
)

/** The average of all learners' live attempts. */
data class AveragePerformanceReport(
    val marksObtained: Double? = null,
    val percentage: Double? = null,
    val percentile: Double? = null,
    val totalTime: Double? = null,
    val correctQuestions: Double? = null,
    val incorrectQuestions: Double? = null,
    val skippedQuestions: Double? = null,
    val accuracy: Double? = null
)

/** One question of the question-wise table; the attempt's numbers are merged in. */
data class QuizQuestionData(
    val id: String,
    val section: String? = null,
    val sequence: Int = 0,
    val difficulty: String? = null,
    val questionTime: Long? = null,
    val result: String? = null,
    val attemptPercent: Double? = null,
    val correctPercent: Double? = null,
    val averageTime: Long? = null,
    val qNumber: Int? = null
)

/** An attempt as the attempt picker names it. */
data class AttemptDataModel(val attemptId: String, val title: String)

/** One section of an attempt. */
data class SectionAttemptReportData(
    val marksObtained: Double? = null,
    val totalSectionMarks: Double? = null,
    val sectionTotalQuestions: Double? = null,
    val sectionCorrectQuestions: Double? = null,
    val sectionInCorrectQuestions: Double? = null,
    val sectionSkippedQuestions: Double? = null,
    val sectionCorrectQuestionsMarks: Double? = null,
    val sectionInCorrectQuestionsMarks: Double? = null,
    val sectionSkippedQuestionsMarks: Double? = null,
    val sectionTimeTaken: Long? = null,
    val sectionPercentile: Double? = null,
    val sectionAccuracy: Double? = null
)

/** The date of an attempt's section report, as the server writes it. */
typealias CreatedDetail = CreateDateObj

/** An attempt's sections by name, in the server's order. */
data class SectionLevelReport(
    val attemptId: String,
    val createdDate: CreatedDetail,
    val sections: Map<String, SectionAttemptReportData>
)

/** An attempt's numbers for the questions of one difficulty. */
data class DifficultyAttemptData(
    val totalQuestions: Int = 0,
    val correctQuestions: Int = 0,
    val inCorrectQuestions: Int = 0,
    val skippedQuestions: Int = 0,
    val accuracy: Double = 0.0,
    val marksObtained: Double = 0.0,
    val totalMarks: Double = 0.0,
    val timeTaken: Long = 0
)

/** An attempt's numbers by difficulty; a level without questions is null. */
data class DifficultyLevelReportData(
    val attemptId: String = "",
    val easyQuestionAttemptData: DifficultyAttemptData? = null,
    val mediumQuestionAttemptData: DifficultyAttemptData? = null,
    val hardQuestionAttemptData: DifficultyAttemptData? = null
)

/** An attempt's numbers for one goal (topic). */
data class GoalLevelReport(
    val attemptId: String = "",
    val goalName: String = "",
    val totalQuestions: Int = 0,
    val correctQuestions: Int = 0,
    val incorrectQuestions: Int = 0,
    val skipped: Int = 0,
    val marksObtained: Double = 0.0,
    val correctQuestionsMarks: Double = 0.0,
    val incorrectQuestionsMarks: Double = 0.0,
    val skippedMarks: Double = 0.0
)

/** One row of a quiz's leaderboard, or the learner's own ("You"), the average ("Avg") or the topper's row. */
class QuizLeaderboardData {
    var type: String? = null
    var userId: String? = null
    var rank: Int? = null
    var fname: String? = null
    var marksObtained: Double? = null
    var percentile: Double? = null
    var totalTime: Long? = null
    var correctQuestions: Int? = null
    var incorrectQuestions: Int? = null
    var skippedQuestions: Int? = null
    var accuracy: Double? = null
}

/** A page of a quiz's leaderboard and the number of its rows. */
data class QuizLeaderboardResponse(val data: List<QuizLeaderboardData>? = null, val total: Int? = null)
