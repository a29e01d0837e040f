/*
 * Loads a quiz report and a leaderboard page through Retrofit, then turns them into the state a
 * report screen reads: attempts, the selected attempt's questions, display flags and leaderboard
 * rows. Callers set course, assessment and user info first, because the request maps read
 * assessmentId and courseId from the flows, and the "You" row copies userId and userName. For a
 * live report, the live report is copied into the practice report slot, so all later lookups read
 * the practice report. The UI reads everything through read-only StateFlow, LiveData and Compose
 * State views.
 */
package app.catalog

import network.RetrofitClient
import livedata.BooleanLiveData
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import android.app.Application
import android.util.Log
import com.galridex.reader.models.AssessmentReportResponse
import com.galridex.reader.models.AttemptDataModel
import com.galridex.reader.models.QuizLeaderboardData
import com.galridex.reader.models.QuizLeaderboardResponse
import com.galridex.reader.models.QuizQuestionData
import com.galridex.reader.models.UserAssessmentLevelReportData
import com.galridex.reader.retrofit.ApiInterface
import com.galridex.reader.retrofit.NetworkResponse
import app.leaderboard.ui.markQuestionResults
import app.leaderboard.ui.mergeUserReport
import app.leaderboard.ui.parseQuestions
import app.leaderboard.ui.toJsonObject
import java.util.HashMap
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * As an AndroidViewModel, its requests run in viewModelScope and are cancelled when the ViewModel
 * is cleared.
 */
class QuizReportViewModel(application: Application) : AndroidViewModel(application) {
    // ===== State =====
    private val sectionedQuestions = MutableStateFlow<List<QuizQuestionData>>(emptyList())
    private val attemptList = MutableStateFlow<List<AttemptDataModel>>(emptyList())
    private val leaderboardRows = MutableStateFlow<List<QuizLeaderboardData>>(emptyList())
    /**
     * Rows built locally ("You", "Avg", "Topper") rather than fetched. Each add method appends
     * without checking for an existing row of that type, so a repeated call adds a second row.
     */
    private val combinedLeaderboard = MutableStateFlow<List<QuizLeaderboardData>>(emptyList())
    /**
     * Stays null until selectAttempt runs, and buildQuestionList matches question reports against
     * it.
     */
    private val selectedAttemptId = MutableStateFlow<String?>(null)
    /**
     * An empty value makes the user and average rows show percentage in the percentile field. Any
     * other value makes them show percentile.
     */
    private val quizTemplateType = MutableStateFlow("")
    /**
     * Starts with null content, so methods that use !! on its fields throw until a successful
     * report has been stored.
     */
    private val assessmentReport = MutableStateFlow(AssessmentReportResponse(null))
    private val leaderboardResponse = MutableStateFlow(QuizLeaderboardResponse(null))
    /**
     * The loading flags start true, so the UI shows loading before the first fetch finishes.
     */
    private val leaderboardLoading = MutableStateFlow(true)
    private val reportLoading = MutableLiveData(true)
    private val leaderboardEnabled = MutableStateFlow(true)
    private val downloadReportEnabled = MutableStateFlow(true)
    private val courseId = MutableStateFlow("")
    private val courseIdState: StateFlow<String> = courseId
    private val assessmentId = MutableStateFlow("")
    private val assessmentIdState: StateFlow<String> = assessmentId
    private val isLive = MutableStateFlow(false)
    private val showSectionGrouping = MutableStateFlow(false)
    private val showRank = MutableStateFlow(false)
    private val sectionTotalQuestions = MutableStateFlow(0)
    /**
     * One-based leaderboard page number, exposed as Compose State.
     */
    private val currentPage = mutableStateOf(1)
    val attemptListFlow: StateFlow<List<AttemptDataModel>> get() = attemptList.asStateFlow()
    val quizTemplateTypeState: StateFlow<String> get() = quizTemplateType
    /**
     * Backs findQuestionById and holds the same list as sectionedQuestions.
     */
    private val questionsList = MutableLiveData<List<QuizQuestionData>>()
    private val belowPassResult = BooleanLiveData()
    val belowPassResultLiveData: LiveData<Boolean> get() = belowPassResult
    /**
     * A value of 0.0 means no pass mark is set, and updateBelowPassResult then reports false.
     */
    private var passPercentage: Double = 0.0

    private var userId: String = ""
    private var userName: String = ""

    /**
     * The values are read when addUserRow builds the "You" row, so they must be set before
     * fetchQuizData.
     */
    fun setUserInfo(userId: String, userName: String) {
        this.userId = userId
        this.userName = userName
    }

    /**
     * Must run before any fetch, because every request map reads these flows. isLive decides
     * whether the live report replaces the practice report.
     */
    fun setCourseAndAssessment(
        courseId: String,
        assessmentId: String,
        isLive: Boolean
    ) {
        this.courseId.value = courseId
        this.assessmentId.value = assessmentId
        this.isLive.value = isLive
    }

    /**
     * Full load. Both requests start together with async, and both are awaited before either
     * result is applied, so the report is always processed before the leaderboard rows change.
     */
    fun fetchQuizData(
        assessmentId: String,
        skip: Int,
        limit: Boolean
    ) {
        viewModelScope.launch {
            leaderboardLoading.value = true
            reportLoading.value = true

            try {
                // A service instance is created on each call from the shared Retrofit client.
                val service =
                    RetrofitClient.retrofit
                        .create(ApiInterface::class.java)

                // The request path uses the assessmentId parameter, while the query map uses the
                // stored assessmentId flow value.
                val assessmentDeffered = async {
                    val assessmentQueryMap = HashMap<String, Any>()
                    assessmentQueryMap["assessmentId"] = this@QuizReportViewModel.assessmentId.value!!
                    assessmentQueryMap["courseId"] = courseId.value
                    service.fetchQuizReportDetail(assessmentId, assessmentQueryMap)
                }

                val leaderBoardDeffered = async {
                    val lbQueryMap = HashMap<String, Any>()
                    lbQueryMap["assessmentId"] = this@QuizReportViewModel.assessmentId.value!!
                    lbQueryMap["courseId"] = courseId.value
                    // Page size 5 fits setPage's skip arithmetic, and the first load always asks
                    // for the first page.
                    lbQueryMap["limit"] = "5"
                    lbQueryMap["skip"] = "0"
                    service.fetchQuizLeaderboardDetail(
                        this@QuizReportViewModel.assessmentId.value!!,
                        lbQueryMap
                    )
                }
                // Both requests are already running, so the order of these awaits only fixes the
                // order in which results are handled.
                val assessmentResponse = assessmentDeffered.await()
                val leaderBoardResponse = leaderBoardDeffered.await()

                when (assessmentResponse) {
                    is NetworkResponse.SuccessResponse -> {
                        Log.e("quizReport api response", "success")
                        assessmentReport.value = assessmentResponse.body!!

                        // The live report goes into the practice slot so that the shared code
                        // below reads one field. parseQuizTemplate runs before the row builders
                        // because they read quizTemplateType.
                        if ((isLive.value)) {
                            assessmentReport.value.practiceReport = assessmentReport.value.liveReport
                            parseQuizTemplate()
                            // The "You" row is appended before the "Avg" row, using the rank from
                            // the live report, or 0 if it is null.
                            addUserRow(assessmentReport.value.liveReport?.rank)
                            addAverageRow()
                        }
                        // The download flag is read for both live and practice reports.
                        parseDownloadFlag()
                        // The report list is sorted by creation date and labelled "Attempt 1" to
                        // "Attempt n".
                        attemptList.value =
                            this@QuizReportViewModel.buildAttemptItems(assessmentReport.value.practiceReport!!.userAssessmentLevelReports!!)
                        // The last item is the newest attempt. An empty report list throws, and
                        // is logged here so the leaderboard below is still applied.
                        try {
                            // If this throws, parseSectionGrouping and the rebuild of the list are
                            // skipped as well.
                            selectAttempt(attemptList.value[attemptList.value.size - 1].attemptId)
                            parseSectionGrouping()
                            buildQuestionList()
                        } catch (ex: Exception) {
                            Log.e("fetchQuizData", "Error: ${ex.localizedMessage}")
                        }
                    }

                    else -> {
                        Log.e("quizReport api response", "error")
                    }
                }

                // The leaderboard is applied even when the report response failed, as long as
                // nothing above threw.
                when (leaderBoardResponse) {
                    is NetworkResponse.SuccessResponse -> {
                        leaderboardResponse.value = leaderBoardResponse.body!!
                        // A success with a null data list throws here and goes to the outer catch,
                        // leaving earlier rows in place.
                        leaderboardRows.value = leaderboardResponse.value.data!!
                    }

                    else -> {
                        Log.e("quizLeaderboard api response", "error")
                    }
                }

            } catch (ex: Exception) {
                Log.e("fetchQuizData", "Error: ${ex.localizedMessage}")
            } finally {
                leaderboardLoading.value = false
                reportLoading.value = false
            }
        }
    }

    /**
     * Lighter refresh. It stores the report and updates the pass result, but it does not rebuild
     * attempts, questions or local leaderboard rows, and it only toggles reportLoading.
     */
    fun fetchQuizReport(
        assessmentId: String,
        skip: Int,
        limit: Boolean
    ) {
        viewModelScope.launch {
            reportLoading.value = true

            try {
                val service =
                    RetrofitClient.retrofit
                        .create(ApiInterface::class.java)

                val assessmentDeffered = async {
                    val assessmentQueryMap = HashMap<String, Any>()
                    assessmentQueryMap["assessmentId"] = this@QuizReportViewModel.assessmentId.value!!
                    assessmentQueryMap["courseId"] = courseId.value
                    service.fetchQuizReportDetail(assessmentId, assessmentQueryMap)
                }

                val leaderBoardDeffered = async {
                    val lbQueryMap = HashMap<String, Any>()
                    lbQueryMap["assessmentId"] = this@QuizReportViewModel.assessmentId.value!!
                    lbQueryMap["courseId"] = courseId.value
                    lbQueryMap["limit"] = "5"
                    lbQueryMap["skip"] = "0"
                    service.fetchQuizLeaderboardDetail(
                        this@QuizReportViewModel.assessmentId.value!!,
                        lbQueryMap
                    )
                }
                val assessmentResponse = assessmentDeffered.await()
                val leaderBoardResponse = leaderBoardDeffered.await()

                when (assessmentResponse) {
                    is NetworkResponse.SuccessResponse -> {
                        Log.e("quizReport api response", "success")
                        assessmentReport.value = assessmentResponse.body!!
                        if ((isLive.value)) {
                            // Same live-to-practice copy as in fetchQuizData, done before
                            // updateBelowPassResult reads the practice report.
                            assessmentReport.value.practiceReport = assessmentReport.value.liveReport
                        }
                        updateBelowPassResult()
                    }

                    else -> {
                        Log.e("quizReport api response", "error")
                    }
                }

                when (leaderBoardResponse) {
                    is NetworkResponse.SuccessResponse -> {
                        leaderboardResponse.value = leaderBoardResponse.body!!
                        leaderboardRows.value = leaderboardResponse.value.data!!
                    }

                    else -> {
                        Log.e("quizLeaderboard api response", "error")
                    }
                }
            } catch (ex: Exception) {
                Log.e("fetchQuizData", "Error: ${ex.localizedMessage}")
            } finally {
                reportLoading.value = false
            }
        }
    }

    /**
     * The previous page is captured at call time, before setPage assigns the new page, so the
     * revert value is the page shown before the click.
     */
    fun fetchLeaderboardPage(skip: Int) {
        val previousPage = currentPage.value

        viewModelScope.launch {

            try {

                val service =
                    RetrofitClient.retrofit
                        .create(ApiInterface::class.java)
                val lbQueryMap = HashMap<String, Any>()
                lbQueryMap["assessmentId"] = assessmentId.value!!
                lbQueryMap["courseId"] = courseId.value
                lbQueryMap["limit"] = "5"
                lbQueryMap["skip"] = skip.toString()
                val leaderBoardResponse =
                    service.fetchQuizLeaderboardDetail(assessmentId.value!!, lbQueryMap)

                // On an API error the page number is rolled back, and leaderboardRows keep the
                // last good page.
                when (leaderBoardResponse) {
                    is NetworkResponse.SuccessResponse -> {
                        leaderboardResponse.value = leaderBoardResponse.body!!
                        leaderboardRows.value = leaderboardResponse.value.data!!
                    }

                    is NetworkResponse.ApiErrorResponse -> {
                        Log.e("quizReport api response", "error")
                        currentPage.value = previousPage
                    }
                }

            } catch (ex: Exception) {
                // Failures go back to the previous page
                Log.e("fetchLeaderboardPage", "Error: ${ex.localizedMessage}")
                currentPage.value = previousPage
            }
        }
    }

    /**
     * Converts a one-based page into a skip offset: page 1 gives 0 and page 3 gives (3 - 1) * 5 =
     * 10. The fetch is called first so it captures the old page. Example: on page 1, setPage(3)
     * sets the page to 3 and goes back to 1 if the request errors.
     */
    fun setPage(page: Int) {
        if (page == 1) {
            fetchLeaderboardPage(0)
        } else {
            fetchLeaderboardPage((page - 1) * 5)
        }
        // The page number changes right away, before the request finishes, and goes back if
        // the request fails.
        currentPage.value = page
    }

    /**
     * Read-only view of the page number for Compose.
     */
    val currentPageState: State<Int> = currentPage

    /**
     * Sorts ascending by createdDate?.date, with null dates first, and numbers the result after
     * sorting. Example: reports created at t3, t1, t2 become t1 "Attempt 1", t2 "Attempt 2" and t3
     * "Attempt 3", so the last item is the newest.
     */
    fun buildAttemptItems(userReportData: List<UserAssessmentLevelReportData>): List<AttemptDataModel> {
        val attemptList = userReportData.sortedBy { it.createdDate?.date }
        return attemptList.mapIndexed { index, main ->
            AttemptDataModel(
                main.attemptId,
                "Attempt ${index + 1}"
            )
        }
    }

    /**
     * Takes the last item after the same date sort as buildAttemptItems. An empty list throws
     * IndexOutOfBoundsException.
     */
    fun latestAttempt(userReportData: List<UserAssessmentLevelReportData>): UserAssessmentLevelReportData? {
        return userReportData.sortedBy { it.createdDate?.date }[userReportData.size - 1]
    }

    /**
     * Returns null if the question list has not been built yet or no question has that id.
     */
    fun findQuestionById(quesId: String): QuizQuestionData? {
        return questionsList.value?.find { it.id == quesId }
    }

    /**
     * Returns the message whose inclusive min/max range holds the selected attempt's percentage,
     * or an empty string if display is off or no range matches. Ranges are integers but the score
     * is a Double. Example: with ranges 0–50 and 51–100, 72.5 gives the second message, while 50.5
     * matches neither and gives "". The first matching range wins.
     */
    fun getCustomMessage(): String {
        val questionRes = toJsonObject(assessmentReport.value.assessment?.questionResObject.toString())
        var message = ""

        if (questionRes.optBoolean("galridex:showCustomMessages", false)) {

            // A negative percentage is raised to 0 so that it can match a range starting at 0.
            val scorePercent = selectedAttemptPercentage().coerceAtLeast(0.0)
            // getJSONArray throws if the show flag is on but the array key is absent.
            val messages = questionRes.getJSONArray("galridex:customMessages")
            for (i in 0 until messages.length()) {
                val item = messages.getJSONObject(i)

                val min = item.optInt("min", 0)
                val max = item.optInt("max", 0)

                if (scorePercent >= min && scorePercent <= max) {
                    message = item.optString("msg", "")
                    break
                }

            }
        }

        return message
    }

    /**
     * Some views are getters that wrap the flow with asStateFlow on each access. Others hand out
     * the same flow object typed as read-only.
     */
    val showRankState: StateFlow<Boolean> = showRank
    val selectedAttemptIdState: StateFlow<String?> get() = selectedAttemptId
    val assessmentReportFlow: StateFlow<AssessmentReportResponse> get() = assessmentReport.asStateFlow()
    val leaderboardRowsFlow: StateFlow<List<QuizLeaderboardData>> get() = leaderboardRows.asStateFlow()
    val combinedLeaderboardFlow: StateFlow<List<QuizLeaderboardData>> get() = combinedLeaderboard.asStateFlow()
    val leaderboardResponseFlow: StateFlow<QuizLeaderboardResponse> get() = leaderboardResponse.asStateFlow()
    val leaderboardEnabledState: StateFlow<Boolean> = leaderboardEnabled
    val downloadReportEnabledState: StateFlow<Boolean> = downloadReportEnabled
    val showSectionGroupingState: StateFlow<Boolean> = showSectionGrouping
    val isLiveState: StateFlow<Boolean> = isLive
    val sectionTotalState: StateFlow<Int> = sectionTotalQuestions
    val sectionedQuestionsFlow: StateFlow<List<QuizQuestionData>> get() = sectionedQuestions.asStateFlow()
    val leaderboardLoadingFlow: StateFlow<Boolean> = leaderboardLoading
    val reportLoadingFlow: LiveData<Boolean> = reportLoading

    /**
     * Needs a practice report and a question-level report whose attemptId equals the selected id.
     * Otherwise a !! throws, which fetchQuizData's inner try catches. The assessment's parsed
     * questions are merged with that attempt's answers, then marked using its correct and
     * incorrect id lists.
     */
    fun buildQuestionList() {

        val userReport = assessmentReport.value.practiceReport!!
        val userQuestionLevelReportData =
            userReport.userQuestionLevelReports?.find { it.attemptId == selectedAttemptId.value }

        Log.e("ASSESSMENT", "${assessmentReport.value.assessment}")

        val questionRes =
            parseQuestions(assessmentReport.value.assessment?.questionResObject)

        val sectionedQuestionData =
            mergeUserReport(userQuestionLevelReportData!!.userQuestionReport, questionRes)

        val questions = markQuestionResults(
            originalQuesList = sectionedQuestionData,
            correctQuestionList = userQuestionLevelReportData.correctQuestionIds,
            incorrectQuesList =  userQuestionLevelReportData.incorrectQuestionIds
        )

        // Both holders are set together so that lookups by id and the observed list stay the same.
        questionsList.value = questions
        sectionedQuestions.value = questions
    }

    /**
     * Reads the template type, which defaults to empty, and the leaderboard switch, which defaults
     * to on when the key is absent. It is only called for live reports, so practice reports keep
     * the initial values.
     */
    fun parseQuizTemplate() {

        val objRes =
            toJsonObject(assessmentReport.value.assessment?.questionResObject.toString())

        quizTemplateType.value = objRes.optString("galridex:quizTemplateType", "")
        leaderboardEnabled.value = objRes.optBoolean("galridex:leaderboard", true)
    }

    /**
     * A missing key leaves report download enabled.
     */
    private fun parseDownloadFlag() {
        val objRes = toJsonObject(assessmentReport.value.assessment?.questionResObject.toString())
        val showDownload = objRes.optBoolean("galridex:downloadReport", true)
        downloadReportEnabled.value = showDownload
    }

    /**
     * Reads the grouping and rank switches, which default to off. When grouping is on, it adds up
     * maxQuestions over all section entries, counting 0 for entries without the key or that are
     * not objects. Example: entries with 10, 5 and none give 15. When grouping is off, the earlier
     * total is kept.
     */
    fun parseSectionGrouping() {

        val objRes =
            toJsonObject(assessmentReport.value.assessment?.questionResObject.toString())
        showSectionGrouping.value = objRes.optBoolean("galridex:showSectionGrouping", false)
        showRank.value = objRes.optBoolean("galridex:showRank", false)

        if (showSectionGrouping.value) {

            val array = objRes.optJSONArray("galridex:SectionGrouping")
            var tempTotal = 0

            for (i in 0 until array.length()) {
                val item = array.optJSONObject(i)
                tempTotal += item?.optInt("maxQuestions", 0) ?: 0
            }

            sectionTotalQuestions.value = tempTotal
        }
    }

    /**
     * The id is set before the rebuild because buildQuestionList reads selectedAttemptId.
     */
    fun selectAttempt(attemptId: String) {
        selectedAttemptId.value = attemptId
        buildQuestionList()
    }

    /**
     * Returns 0.0 when no attempt is selected, there is no report, or no report matches the id.
     */
    private fun selectedAttemptPercentage(): Double {

        return assessmentReport.value.practiceReport?.userAssessmentLevelReports?.find { it.attemptId == selectedAttemptId.value }?.percentage
            ?: 0.0

    }

    /**
     * Types are compared case-insensitively, and a null type sorts last. sortedBy is stable, so
     * rows with the same key keep the order in which they were appended.
     */
    fun sortLeaderboard() {
        // "You" comes first, then "Avg"
        val sortedList = if (combinedLeaderboard.value.size == 2) {

            combinedLeaderboard.value.sortedBy {
                when (it.type?.lowercase()) {
                    "you" -> 0
                    "avg" -> 1
                    else -> 2
                }
            }
        } else {
            combinedLeaderboard.value.sortedBy {
                when (it.type?.lowercase()) {
                    "you" -> 0
                    "avg" -> 1
                    "topper" -> 2
                    else -> 3 // others come after
                }
            }
        }

        combinedLeaderboard.value = sortedList
    }

    /**
     * Needs the live report to be present. Each missing average field falls back to 0. Example:
     * with an empty template type and an average percentage of 64.0, the row's percentile shows
     * 64.0.
     */
    private fun addAverageRow() {

        val avgResponse = assessmentReport.value.liveReport!!.averagePerformanceReports
        val type = quizTemplateType.value

        val userRow = QuizLeaderboardData().apply {
            this.type = "Avg"
            this.marksObtained = avgResponse?.marksObtained ?: 0.0
            this.percentile =
                when (type.isEmpty()) {
                    true -> avgResponse?.percentage ?: 0.0
                    false -> avgResponse?.percentile ?: 0.0
                }
            this.totalTime = (avgResponse?.totalTime?.toLong() ?: 0L)
            this.correctQuestions = avgResponse?.correctQuestions?.toInt() ?: 0
            this.incorrectQuestions = avgResponse?.incorrectQuestions?.toInt() ?: 0
            this.skippedQuestions = avgResponse?.skippedQuestions?.toInt() ?: 0
            this.accuracy = avgResponse?.accuracy ?: 0.0
        }
        // Assigning a new list, rather than changing the old one, is what makes the StateFlow
        // emit.
        combinedLeaderboard.value = combinedLeaderboard.value + userRow
    }

    /**
     * Uses the first entry of the live report's attempt list, so an empty list throws. The metric
     * fields are used without null checks, except skippedQuestions, which falls back to 0.
     */
    private fun addUserRow(rank: Int?) {

        val report = assessmentReport.value.liveReport!!.userAssessmentLevelReports!![0]
        val isSingleRowMode = quizTemplateType.value.isEmpty()

        val userRow = QuizLeaderboardData().apply {
            this.type = "You"
            this.userId = this@QuizReportViewModel.userId
            this.rank = rank ?: 0
            this.fname = userName
            this.marksObtained = report.marksObtained
            this.percentile =
                if (isSingleRowMode) report.percentage else report.percentile
            this.totalTime = report.totalTime.toLong()
            this.correctQuestions = report.correctQuestions.toInt()
            this.incorrectQuestions = report.incorrectQuestions.toInt()
            this.skippedQuestions = report.skippedQuestions?.toInt() ?: 0
            this.accuracy = report.accuracy
        }
        combinedLeaderboard.value = combinedLeaderboard.value + userRow
    }

    /**
     * Changes the first fetched row in place, so the same object inside leaderboardRows also
     * becomes "Topper" with percentile 100. Nothing is added when no rows have been fetched.
     */
    fun addTopperRow() {

        if(leaderboardRows.value.isNotEmpty()) {
            // Pick the first item as topper
            val topper = leaderboardRows.value[0]

            // Set topper percentile to 100
            topper.percentile = 100.0
            topper.type = "Topper"
            topper.totalTime = topper.totalTime ?: 0L

            // Accuracy is recomputed from the counts rather than taken from the fetched value.
            topper.accuracy = computeAccuracy(topper)
            combinedLeaderboard.value = combinedLeaderboard.value + topper
        }
    }

    /**
     * Returns 0.0 for a null item or zero answered questions. Integer division happens before
     * conversion, so 2 correct and 1 incorrect give 200 / 3 = 66, returned as 66.0.
     */
    private fun computeAccuracy(item: QuizLeaderboardData?): Double {
        val correct = item?.correctQuestions ?: 0
        val incorrect = item?.incorrectQuestions ?: 0
        val total = correct + incorrect
        return if (total > 0) ((correct * 100) / total).toDouble() else 0.0
    }

    /**
     * Must be called before fetchQuizReport for the pass check to use this value.
     */
    fun setPassPercentage(passPercentage: Double) {
        this.passPercentage = passPercentage
    }

    /**
     * Compares the newest attempt by date with the pass mark using a strict less-than, so a score
     * equal to the mark counts as a pass: 60.0 against 60.0 gives false. A missing or empty
     * attempt list throws.
     */
    fun updateBelowPassResult() {

        if (passPercentage == 0.0) {
            belowPassResult.value = false
        } else {
            val userReportData =
                assessmentReport.value.practiceReport?.userAssessmentLevelReports!!
            val latestUserAttempt = latestAttempt(userReportData)
            belowPassResult.value =
                (latestUserAttempt?.percentage ?: 0.0) < passPercentage
        }
    }
}
