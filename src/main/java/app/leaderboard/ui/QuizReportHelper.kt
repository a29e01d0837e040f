package app.leaderboard.ui

import app.catalog.QuizReportViewModel
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.google.gson.JsonObject
import com.galridex.reader.activity.QuizReportActivity
import com.galridex.reader.activity.roundedBorder
import com.galridex.reader.models.QuizQuestionData
import com.galridex.reader.utility.TimeFormatter
import org.json.JSONObject

/**
 * Extracts the primary section name from a potentially combined section string.
 *
 * Example: "Physics, Mechanics" → "Physics"
 *
 * @param fullSection The original section string, which may contain both main and subsection.
 * @return The main section name (before the comma), or an empty string if null.
 */
fun sectionPrefix(fullSection: String?): String =
    fullSection?.substringBefore(",") ?: ""

/**
 * Extracts a distinct list of top-level section names from a list of questions.
 *
 * If `isGrouping` is true, this function takes the top-level section of each question
 * (before "," in combined section names) and returns a list of distinct section names.
 * Otherwise, it returns an empty list.
 *
 * @param questions The list of questions from which section names are extracted.
 * @param isGrouping Whether section grouping is enabled.
 * @return A list of distinct section names if grouping is enabled, or an empty list otherwise.
 */
fun extractSectionNames(questions: List<QuizQuestionData>, isGrouping: Boolean): List<String> =
    if (isGrouping) {
        // A question without a section counts as section "", as filterQuestionsBySection has it. Only
        // the part before the first comma is kept, trimmed, and duplicates collapse in first-seen
        // order.
        questions.mapNotNull { it.section.orEmpty().split(",").firstOrNull()?.trim() }
            .distinct()
    } else {
        emptyList()
    }

/**
 * Parses a JSON string into a [JSONObject].
 *
 * @param userQuestionReport The JSON text to parse.
 * @return The parsed [JSONObject].
 */
fun toJsonObject(userQuestionReport: String): JSONObject =
    JSONObject(userQuestionReport)

/**
 * Parses the question data from the provided [JsonObject].
 *
 * This method transforms a given [JsonObject], representing question data in a specific format,
 * into a list of [QuizQuestionData] objects. If the "question" field in the JSON contains multiple
 * questions in a group (indicated by the "questiongroup" field), each individual question within the
 * group is parsed and added to the resulting list.
 *
 * @param questionJson The [JsonObject] containing the question data to be parsed.
 * @return A list of [QuizQuestionData] objects, or `emptyList()` if the input is null.
 */
fun parseQuestions(questionJson: JsonObject?): List<QuizQuestionData> {
    // A null payload yields an empty list instead of throwing.
    if (questionJson == null) return emptyList()

    val questionList = mutableListOf<QuizQuestionData>()
    // The Gson object is serialised and reparsed so org.json accessors can be used. This throws if
    // "galridex:questions" or its "question" array is missing.
    val responseInJsonFormat = toJsonObject(questionJson.toString())
    val questionsList = responseInJsonFormat.getJSONObject("galridex:questions")
        .getJSONArray("question")

    for (i in 0 until questionsList.length()) {
        val question = questionsList.getJSONObject(i)
        // getString throws when a question has no id, which aborts the whole parse.
        val id = question.getString("id")
        val section = question.optString("section", null)
        val sequence = question.optInt("sequence", 0)
        val difficulty = question.optString("difficulty", null)
        val isGrouped = question.optBoolean("questiongroup", false)

        // A grouped entry adds only its children. They inherit the group's section, and the
        // group's own id and difficulty are not added.
        if (isGrouped) {
            val groupedQuestions = question.getJSONArray("question")
            for (j in 0 until groupedQuestions.length()) {
                val sub = groupedQuestions.getJSONObject(j)
                val subId = sub.getString("id")
                // Sub-questions read difficulty from "galridex:difficulty", while top-level
                // questions read "difficulty".
                val subDifficulty = sub.optString("galridex:difficulty", null)
                questionList += QuizQuestionData(
                    id = subId,
                    section = section,
                    sequence = sequence + j + 1,
                    difficulty = subDifficulty
                )
            }
        } else {
            questionList += QuizQuestionData(
                id = id,
                section = section,
                sequence = sequence,
                difficulty = difficulty
            )
        }
    }

    return questionList
}

/**
 * Merges user attempt report data into a list of quiz questions.
 *
 * This function parses userQuestionReport data and merges it into the corresponding
 * [QuizQuestionData] object based on the question ID. If report data does not exist for a question,
 * the original question object is retained in the resulting list.
 *
 * @param userQuestionReport A [JsonObject] containing user response data, or `null` if not available.
 * @param questions The list of quiz questions to be enriched with user report data.
 * @return The list of [QuizQuestionData] objects with user attempt data merged where available,
 * or [questions] itself if no report is given.
 */
fun mergeUserReport(
    userQuestionReport: JsonObject?,
    questions: List<QuizQuestionData>
): List<QuizQuestionData> {
    // With no report, the same list instance is returned rather than a copy.
    if (userQuestionReport == null) return questions

    val merged = mutableListOf<QuizQuestionData>()
    val userQuestionReportJson = toJsonObject(userQuestionReport.toString())

    for (question in questions) {
        // Reports are keyed by question id. A missing key, or a value that is not an object,
        // leaves the question unchanged.
        val report = userQuestionReportJson.optJSONObject(question.id)
        val updated = if (report != null) {
            question.copy(
                questionTime = report.optLong("questionTime", 0L),
                result = report.optString("result", null),
                attemptPercent = report.optDouble("attemptPercent", 0.0),
                correctPercent = report.optDouble("correctPercent", 0.0),
                averageTime = report.optLong("averageTime", 0L)
            )
        } else {
            question
        }
        merged += updated
    }

    return merged
}

/**
 * Filters a list of questions by a given section name.
 *
 * @param originalQuesList The full list of questions to filter.
 * @param selectedSection The section to filter by. If null, no filtering is applied.
 * @return A list of questions belonging to the selected section.
 */
fun filterQuestionsBySection(
    originalQuesList: List<QuizQuestionData>,
    selectedSection: String?
): List<QuizQuestionData> {
    return if (selectedSection != null) {
        // sectionPrefix maps a null section to "", so selecting "" keeps questions with no
        // section. Only the text before the first comma is compared, untrimmed.
        originalQuesList.filter { sectionPrefix(it.section) == selectedSection }
    } else {
        originalQuesList
    }
}

/**
 * Updates the `result` field of questions based on correctness,
 * optionally filtering by section.
 *
 * @param originalQuesList List of questions to update.
 * @param correctQuestionList List of correctly answered question IDs.
 * @param incorrectQuesList List of incorrectly answered question IDs.
 * @param selectedSection Optional section to filter the questions.
 * @return List of updated questions with results set.
 */
fun markQuestionResults(
    originalQuesList: List<QuizQuestionData>,
    correctQuestionList: List<String>,
    incorrectQuesList: List<String>,
    selectedSection: String? = null
): List<QuizQuestionData> {
    val sectionFiltered = if (selectedSection != null) {
        // This compares the whole section string, not only its prefix.
        originalQuesList.filter { it.section == selectedSection }
    } else {
        originalQuesList
    }

    return sectionFiltered.map { question ->
        when {
            // An id in both lists is marked correct. Ids in neither list keep their existing
            // result.
            correctQuestionList.contains(question.id) -> question.copy(result = "correct")
            incorrectQuesList.contains(question.id) -> question.copy(result = "incorrect")
            else -> question
        }
    }
}

/**
 * Displays a scrollable and styled table of quiz questions with detailed statistics.
 *
 * The table includes columns for:
 * - Question number
 * - Difficulty
 * - Attempt percentage
 * - Correct percentage
 * - User's question time
 * - Average time taken by others
 * - Result status (Correct, Incorrect, Skipped, etc.)
 *
 * The layout is scrollable horizontally to accommodate wide content and rounded with a border and background color.
 *
 * @param questions The list of [QuizQuestionData] to display in the table rows.
 */
@Composable
fun QuestionTable(questions: List<QuizQuestionData>) {
    Box(
        modifier = Modifier
            .fillMaxSize()
            .roundedBorder(1.dp, Color(0xFFF5EFF3))
            .background(Color.White, RoundedCornerShape(8.dp))
    ) {
        // The headers and rows must use the same widths so that the columns line up. Together they
        // add up to 660dp, which is why the rows scroll horizontally.
        Row(
            modifier = Modifier
                .horizontalScroll(rememberScrollState())
                .padding(start = 12.dp, top = 0.dp, end = 0.dp, bottom = 0.dp)
        ) {
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.Top
            ) {
                // Column headers
                item {
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(vertical = 8.dp)
                    ) {
                        TextCell("Q.No", 80.dp)
                        TextCell("Difficulty", 100.dp)
                        TextCell("Attempted", 100.dp)
                        TextCell("Correct", 100.dp)
                        TextCell("Your Time", 100.dp)
                        TextCell("Avg. Time", 90.dp)
                        TextCell("Result", 90.dp)
                    }
                }

                itemsIndexed(questions) { _, question ->
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(vertical = 8.dp)
                    ) {

                        ResultCell(question.qNumber.toString(), 80.dp)

                        ResultCell(question.difficulty ?: "-", 100.dp)

                        // The percentages are doubles, so a value of 45.5 is shown as "45.5%".
                        ResultCell("${question.attemptPercent ?: 0}%", 100.dp)

                        ResultCell("${question.correctPercent ?: 0}%", 100.dp)

                        ResultCell(
                            TimeFormatter.formatDuration((question.questionTime ?: 0L) * 1000),
                            100.dp
                        )

                        ResultCell(
                            TimeFormatter.formatDuration((question.averageTime ?: 0L) * 1000),
                            90.dp
                        )

                        // A null result shows "N/A", and ResultCell draws the skipped icon for any
                        // text other than correct or incorrect.
                        ResultCell(question.result ?: "N/A", 90.dp, isResult = true)
                    }
                }
            }
        }
    }
}

/**
 * Displays the section for a specific quiz attempt, including a question-wise breakdown,
 * section-based filtering (dropdown), and a "View solutions" button.
 * Filters questions based on the selected section, and displays a tabular representation.
 *
 * @param viewModel The [QuizReportViewModel] used to provide question data and UI state.
 * @param selectedAttemptId The identifier of the selected quiz attempt.
 * @param quizReportActivity Optional activity reference for launching quiz solutions.
 */
@Composable
fun QuizAttemptScreen(
    viewModel: QuizReportViewModel,
    selectedAttemptId: String,
    quizReportActivity: QuizReportActivity?
) {
    val isGrouping by viewModel.showSectionGroupingState.collectAsState()
    // The flow is collected as state, so each new emission recomposes this screen.
    val questions by viewModel.sectionedQuestionsFlow.collectAsState()
    val sectionNames = extractSectionNames(questions, isGrouping)

    // The state is keyed on sectionNames, so the selection resets to the first section when the
    // names change. An empty name list selects "".
    val selectedSection = remember(sectionNames) { mutableStateOf(sectionNames.firstOrNull() ?: "") }
    val filteredQuestionList = filterQuestionsBySection(
        originalQuesList = questions,
        selectedSection = selectedSection.value
    )

    Column(
        modifier = Modifier.fillMaxSize()
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = "Question wise",
                style = TextStyle(
                    color = Color(0xFF49464A),
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold
                )
            )

            Row(
                modifier = Modifier.clickable {
                    // The view model's selected attempt id must be non-null when this is tapped.
                    // With no activity, the tap does nothing.
                    quizReportActivity?.launchAttemptTask(viewModel.selectedAttemptIdState.value!!)
                },
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = "View solutions",
                    color = Color(0xFF793AC9),
                    fontSize = 16.sp,
                    fontWeight = FontWeight.SemiBold
                )

                Spacer(modifier = Modifier.width(4.dp))
                Icon(
                    painter = painterResource(id = com.galridex.reader.R.drawable.ic_view_solution_arrow),
                    contentDescription = "View Solution Icon",
                    modifier = Modifier
                        .size(16.dp)
                        .align(Alignment.CenterVertically),
                    tint = Color(0xFF793AC9)
                )
            }
        }

        Spacer(modifier = Modifier.height(8.dp))

        val expanded = remember { mutableStateOf(false) }

        // show drop down only if section information is available
        if (isGrouping) {
            Box(
                modifier = Modifier
                    .wrapContentSize()
                    .roundedBorder(1.dp, Color(0xFFF5EFF3))
                    .background(Color.White, RoundedCornerShape(8.dp))
            ) {
                FilterDropdown(
                    options = sectionNames,
                    selectedOption = selectedSection.value,
                    onOptionSelected = {
                        selectedSection.value = it
                    }
                )
            }
        }

        Spacer(modifier = Modifier.height(16.dp))
        // With grouping off, the section filter is ignored and every question is shown. sortedWith
        // is stable, so questions with equal sequence keep their input order.
        val sortedFilteredQuestionList =
            (if (isGrouping == true) filteredQuestionList else questions).sortedWith { q1, q2 ->
                compareValues(
                    q1.sequence, q2.sequence
                )
            }
        // qNumber is the 1-based position after filtering and sorting, so numbering restarts at 1
        // in each section.
        QuestionTable(
            sortedFilteredQuestionList.mapIndexed { index, item ->
                item.copy(qNumber = index + 1)
            })
    }
}

/**
 * Displays a table cell showing either plain text or a result icon with associated color.
 *
 * @param text The string content for the cell (e.g., question number, time, or result label).
 * @param width The width of the cell.
 * @param isResult Whether this cell should display a result icon instead of plain text.
 */
@Composable
fun ResultCell(text: String, width: Dp, isResult: Boolean = false) {
    if (isResult) {
        // The match ignores case, so "Correct" and "CORRECT" get the same icon.
        val lowerContent = text.lowercase()

        val (iconRes, tint) = when (lowerContent) {
            "correct" -> painterResource(id = com.galridex.reader.R.drawable.ic_correct_ques) to Color(0xFF4CAF50)

            "incorrect" -> painterResource(id = com.galridex.reader.R.drawable.ic_incorrect_ques) to Color(0xFFF44336)

            else -> painterResource(id = com.galridex.reader.R.drawable.ic_skipped_ques) to Color.Gray
        }

        Box(
            modifier = Modifier
                .width(width)
                .padding(8.dp),
            contentAlignment = Alignment.Center
        ) {
            Icon(
                painter = iconRes,
                contentDescription = "Result",
                modifier = Modifier.size(16.dp),
                tint = tint
            )
        }
    } else {
        Box(
            modifier = Modifier
                .width(width)
                .padding(8.dp),
            contentAlignment = Alignment.Center
        ) {
            Text(
                text = text,
                textAlign = TextAlign.Center
            )
        }
    }
}

/**
 * Displays a simple table cell with text content.
 *
 * @param text The string to display inside the cell.
 * @param width The width of the cell.
 */
@Composable
fun TextCell(text: String, width: Dp) {
    Box(
        modifier = Modifier
            .width(width)
            .padding(8.dp),
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = text,
            textAlign = TextAlign.Center
        )
    }
}
