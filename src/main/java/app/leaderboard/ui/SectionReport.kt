/*
 * Shows a section-by-section report for one quiz attempt, built from raw JSON. SectionReportScreen
 * reads the report from the view model's flow and turns each attempt's JsonObject into a
 * SectionLevelReport with parseSectionLevelReports. It then picks the attempt whose id matches
 * selectedAttemptId. Arrow buttons move an index through that attempt's section names. A dropdown
 * switches between "Score wise" and "Question wise", and that choice decides both the four chart
 * values from getChartValues and the four labels passed to ReportBarChart.
 */
package app.leaderboard.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.DropdownMenu
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Text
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
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.catalog.QuizReportViewModel
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.galridex.reader.R
import com.galridex.reader.activity.roundedBorderWithDefaults
import com.galridex.reader.models.CreatedDetail
import com.galridex.reader.models.SectionAttemptReportData
import com.galridex.reader.models.SectionLevelReport
import com.galridex.reader.utility.TimeFormatter

/**
 * Returns four values in a fixed order: total, correct, incorrect and skipped counts. Any null
 * field, or null data, becomes 0f. This order must match the "Question wise" labels in
 * SectionReportScreen, because the chart pairs values and labels by position.
 */
fun getQuestionCounts(data: SectionAttemptReportData?): List<Float> {
    return listOf(
        data?.sectionTotalQuestions?.toFloat() ?: 0f,
        data?.sectionCorrectQuestions?.toFloat() ?: 0f,
        data?.sectionInCorrectQuestions?.toFloat() ?: 0f,
        data?.sectionSkippedQuestions?.toFloat() ?: 0f
    )
}

/**
 * Returns the marks in the order obtained, correct, incorrect and skipped, which matches the
 * "Score wise" labels by position. For example, null data gives [0f, 0f, 0f, 0f].
 */
fun getMarksBreakdown(data: SectionAttemptReportData?): List<Float> {
    return listOf(
        data?.marksObtained?.toFloat() ?: 0f,
        data?.sectionCorrectQuestionsMarks?.toFloat() ?: 0f,
        data?.sectionInCorrectQuestionsMarks?.toFloat() ?: 0f,
        data?.sectionSkippedQuestionsMarks?.toFloat() ?: 0f
    )
}

/**
 * The marks breakdown is chosen only when selectedFilter is exactly "Score wise". Any other
 * string, including "Question wise", gives question counts. Null data gives four zeros, so the
 * chart always receives four values.
 */
fun getChartValues(
    data: SectionAttemptReportData?,
    topic: String,
    selectedFilter: String
): List<Float> {
    return if (data != null) {
        if (selectedFilter == "Score wise") {
            getMarksBreakdown(data)
        } else {
            getQuestionCounts(data)
        }
    } else {
        listOf(0f, 0f, 0f, 0f)
    }
}

/**
 * The list keeps the map's key order, and SectionReportScreen indexes into it with currentIndex.
 * associate builds a LinkedHashMap and Gson's JsonObject keeps insertion order, so sections appear
 * in the order they have in the JSON.
 */
fun getSectionNames(
    sectionLevelReport: SectionLevelReport
): List<String> {
    return sectionLevelReport.sections.keys.toList()
}

/**
 * Each JsonObject holds one attempt. The keys questionLevelId and createdDate are reserved, and
 * every other key is a section name whose value is deserialized as SectionAttemptReportData.
 */
fun parseSectionLevelReports(sectionLevelReport: List<JsonObject>): List<SectionLevelReport> {
    val gson = Gson()

    return sectionLevelReport.map { item ->
        val attemptId = item.get("questionLevelId")?.asString.orEmpty()
        // createdDate is required. fromJson on a missing element yields null, and the non-null
        // assertion in the constructor call below then throws.
        val createdDetail = gson.fromJson(item.get("createdDate"), CreatedDetail::class.java)

        // Dropping the two reserved keys leaves only section entries. Without this filter, the id
        // and the date would show up as navigable sections.
        val sections = item.entrySet()
            .filter { it.key != "questionLevelId" && it.key != "createdDate" }
            .associate { entry ->
                val sectionName = entry.key
                val sectionReport =
                    gson.fromJson(entry.value, SectionAttemptReportData::class.java)
                sectionName to sectionReport
            }

        SectionLevelReport(
            attemptId = attemptId,
            createdDate = createdDetail!!,
            sections = sections
        )
    }
}

@Composable
fun FilterDropdown(
    options: List<String>,
    selectedOption: String,
    onOptionSelected: (String) -> Unit
) {
    // Remembered across recompositions. It is set to true by tapping the text and back to false by
    // a selection or a dismiss.
    val expanded = remember { mutableStateOf(false) }

    Box(
        modifier = Modifier
            .roundedBorderWithDefaults(1.dp)
            .background(Color.White, RoundedCornerShape(8.dp))
            .padding(2.dp)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Only the text opens the menu; the arrow icon beside it has no click handler.
            Text(
                text = selectedOption,
                modifier = Modifier
                    .clickable { expanded.value = true }
                    .padding(8.dp),
                fontSize = 16.sp
            )
            Spacer(modifier = Modifier.width(4.dp))
            Icon(
                painter = painterResource(R.drawable.ic_quiz_attempt_down_arrow),
                contentDescription = "Dropdown Icon",
                modifier = Modifier
                    .size(14.dp)
                    .padding(start = 0.dp, top = 0.dp, end = 4.dp, bottom = 0.dp),
                tint = Color(0xFF1D1B1E)
            )
        }

        DropdownMenu(
            expanded = expanded.value,
            onDismissRequest = { expanded.value = false }
        ) {
            options.forEach { option ->
                DropdownMenuItem(
                    onClick = {
                        onOptionSelected(option)
                        expanded.value = false
                    }
                ) {
                    Text(text = option)
                }
            }
        }
    }
}

@Composable
fun LabeledValue(label: String, value: String) {
    // SpaceBetween places the label at the left edge and the value at the right edge of the full
    // width.
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween
    ) {
        Text(
            text = label,
            style = TextStyle(
                color = Color(0xFF1D1B1E),
                fontSize = 14.sp,
                fontWeight = FontWeight.Medium
            )
        )
        Text(
            text = value,
            style = TextStyle(
                color = Color(0xFF49464A),
                fontSize = 14.sp,
                fontWeight = FontWeight.Normal
            )
        )
    }
}

@Composable
fun SectionReportScreen(
    viewModel: QuizReportViewModel,
    selectedAttemptId: String
) {
    // Each emission of the flow recomposes the screen. The parse below is not remembered, so it
    // runs again on every recomposition.
    val assessmentReport by viewModel.assessmentReportFlow.collectAsState()
    // These strings must match the dropdown options exactly, because getChartValues and the label
    // choice compare against them by string equality.
    val selectedFilter = remember { mutableStateOf("Score wise") }
    // Index into sectionNames. The arrow handlers keep it between 0 and sectionNames.size - 1.
    val currentIndex = remember { mutableStateOf(0) }

    // Requires practiceReport and its sectionLevelReport to be present; otherwise the non-null
    // assertion throws.
    val sectionLevelReports =
        parseSectionLevelReports(assessmentReport.practiceReport?.sectionLevelReport!!)

    // The selected attempt must exist among the parsed reports, or the assertion throws.
    val selectedSectionLevelReport =
        sectionLevelReports.firstOrNull { it.attemptId == selectedAttemptId }!!

    // The attempt needs at least one section, because sectionNames[currentIndex.value] is read
    // with index 0 at first.
    val sectionNames = getSectionNames(selectedSectionLevelReport)

    Column {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = "Section wise report",
                style = TextStyle(
                    color = Color(0xFF49464A),
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold
                )
            )

            FilterDropdown(
                options = listOf("Score wise", "Question wise"),
                selectedOption = selectedFilter.value,
                onOptionSelected = { selectedFilter.value = it }
            )
        }

        Spacer(modifier = Modifier.height(12.dp))

        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The index is decremented only above 0. The icon tint below turns grey at the first
            // section to signal that the button does nothing there.
            IconButton(
                onClick = {
                    if (currentIndex.value > 0) {
                        currentIndex.value--
                    }
                }
            ) {
                Icon(
                    painter = painterResource(R.drawable.ic_quiz_left_arrow),
                    contentDescription = "Previous",
                    tint = Color(if (currentIndex.value > 0) 0xFF793AC9 else 0xFFDFDFDF)
                )
            }

            Text(
                text = sectionNames[currentIndex.value],
                fontSize = 18.sp,
                fontWeight = FontWeight.SemiBold,
                modifier = Modifier.padding(start = 4.dp, top = 0.dp, end = 4.dp, bottom = 0.dp)
            )

            // The index is incremented only below the last position. With three sections, index 2
            // fails 2 < 2, so the button does nothing and is tinted grey.
            IconButton(
                onClick = {
                    if (currentIndex.value < sectionNames.size - 1) {
                        currentIndex.value++
                    }
                }
            ) {
                Icon(
                    painter = painterResource(R.drawable.ic_quiz_right_arrow),
                    contentDescription = "Next",
                    tint = Color(if (currentIndex.value < sectionNames.size - 1) 0xFF793AC9 else 0xFFDFDFDF)
                )
            }
        }

        Spacer(modifier = Modifier.height(16.dp))

        Box(
            modifier = Modifier
                .fillMaxWidth()
                .roundedBorderWithDefaults(1.dp, Color(0xFFF5EFF3))
                .background(Color.White, RoundedCornerShape(8.dp))
                .padding(start = 8.dp, top = 0.dp, end = 8.dp, bottom = 16.dp)
        ) {
            Column(
                modifier = Modifier.padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                val currentSectionName = sectionNames[currentIndex.value]
                // The name comes from this map's own keys, so the lookup finds an entry. The value
                // itself can still be null if the JSON held null for that section.
                val sectionData = selectedSectionLevelReport.sections[currentSectionName]
                // The multiplication by 1000 means sectionTimeTaken is treated as seconds and
                // passed on in milliseconds, so 90 becomes 90000. A null time stays null when it
                // reaches formatDuration.
                val totalDurationInMillis = sectionData?.sectionTimeTaken?.times(1000)

                LabeledValue(
                    label = "Score",
                    value = "${sectionData!!.marksObtained} / ${sectionData.totalSectionMarks}"
                )
                LabeledValue(
                    label = "Percentile",
                    value = sectionData.sectionPercentile?.toString() ?: "0"
                )
                LabeledValue(
                    label = "Accuracy",
                    value = sectionData.sectionAccuracy?.toString() ?: "0"
                )
                LabeledValue(
                    label = "Time",
                    value = TimeFormatter.formatDuration(totalDurationInMillis)
                )

                Spacer(modifier = Modifier.height(16.dp))

                val chartValues = getChartValues(
                    sectionData,
                    topic = currentSectionName,
                    selectedFilter = selectedFilter.value
                )

                // Values, colors and labels are matched by position. Each label list must stay in
                // the same order as getMarksBreakdown or getQuestionCounts.
                ReportBarChart(
                    values = chartValues,
                    colors = listOf(
                        surfaceColor(),
                        primaryColor(),
                        highlightColor(),
                        trackColor()
                    ),
                    labels = if (selectedFilter.value == "Score wise")
                        listOf("Your score", "Positive marks", "Negative marks", "Unanswered marks")
                    else
                        listOf("Total Question", "Correct answers", "Incorrect answers", "Unanswered questions")
                )
            }
        }
    }
}
