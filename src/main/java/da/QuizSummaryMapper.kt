package da

import com.galridex.reader.models.QuizSummaryDataModel
import com.galridex.reader.models.QuizSummaryModel
import com.galridex.reader.models.QuizSummaryModelValue

/** Maps a section's counts to the labelled rows of the quiz summary screen. */
fun QuizSummaryDataModel.toModel(): QuizSummaryModel = QuizSummaryModel(
    listOf(
        QuizSummaryModelValue("Section name", sectionName),
        QuizSummaryModelValue("No. of Questions", totalQuestions.toString()),
        QuizSummaryModelValue("Answered", answeredQuestions.toString()),
        QuizSummaryModelValue("Not answered", unAnsweredQuestions.toString()),
        QuizSummaryModelValue("Marked for review", markedForReview.toString()),
        QuizSummaryModelValue("Answered & Marked for review (will be evaluated)", answeredAndMarkedForReview.toString()),
        QuizSummaryModelValue("Not visited", notVisited.toString())
    ),
    sectionName
)
