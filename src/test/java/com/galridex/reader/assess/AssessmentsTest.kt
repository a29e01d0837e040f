/*
 * Runs the learner's assessment flows end to end under Robolectric against a local BackendServer,
 * which each test starts and signs in to before any screen is built. Robolectric does not launch
 * the next screen, so each hop reads the intent the current activity started from its shadow and
 * builds the target activity from that intent. nextStarted pops started intents until one names
 * the wanted class, so any intent started in between is dropped. Views are found by walking the
 * whole view tree and matching the full text exactly. Every wait polls through waitFor, which runs
 * the main looper between tries. The last two tests call the report helpers directly, without any
 * screen.
 */
package com.galridex.reader.assess

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.TextView
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import androidx.viewpager.widget.ViewPager
import api.ApiClient
import backend.BackendServer
import com.galridex.reader.R
import android.webkit.WebView
import com.galridex.reader.activity.AssessmentAnalyticsActivity
import com.galridex.reader.activity.AssessmentDetailActivity
import com.galridex.reader.customviews.CircleProgressView
import com.galridex.reader.customviews.DonutChart
import org.junit.Assert.assertTrue
import org.robolectric.shadows.ShadowToast
import com.galridex.reader.activity.AssessmentOfflineAnalyticsActivity
import com.galridex.reader.activity.AssessmentPlayerActivity
import com.galridex.reader.activity.CourseTocActivity2
import com.galridex.reader.activity.QuizOverviewActivity
import com.galridex.reader.activity.QuizReportActivity
import app.leaderboard.ui.extractSectionNames
import app.leaderboard.ui.getChartValues
import com.galridex.reader.models.QuizQuestionData
import com.galridex.reader.models.SectionAttemptReportData
import com.galridex.reader.home.activities.HomeActivity
import com.galridex.reader.utility.SessionUtility
import com.google.android.material.navigation.NavigationView
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The learner's assessments, from home's drawer: the library tabs, a subject's tests, taking one, its report. */
@RunWith(RobolectricTestRunner::class)
class AssessmentsTest {

    /**
     * An empty rule launches nothing; it only lets the compose finders reach content set by
     * activities that Robolectric builds.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    private val context = ApplicationProvider.getApplicationContext<Context>()

    @Before
    fun signIn() {
        // The server starts on the port returned for start(0), and the backend property must hold
        // that address before the first ApiClient call.
        System.setProperty("reader.backend", "http://127.0.0.1:" + BackendServer.start(0) + "/")
        // Signs in with the fixture learner's credentials; the JSON reply supplies the email, id
        // and auth token stored next.
        val user = JSONObject(ApiClient.post("login", mapOf("email" to "sampleschool-asha@sampleschool.example", "password" to "learner-pass")).body)
        // Saves the reply's email, user id and auth token with the password, so the screens opened
        // later run as this signed-in learner.
        SessionUtility.getInstance(context).saveLoginDetails(user.getString("userEmail"), "learner-pass", "", "", user.getString("userId"), user.getString("authToken"))
        ApiClient.refreshUser() // the learner's profile (name), as sign-in keeps it
        ApiClient.loadConfig() // as the launcher does before home
    }

    @After
    fun stopServer() {
        // Stops the server so the next test's start gets a fresh one.
        BackendServer.stop()
    }

    @Test
    fun libraryTestIsTakenAndScoredFromTheKey() {
        val player = openQuiz("Algebra basics")

        // Q1 right (+4), Q2 wrong (-1), Q3 left unanswered (0).
        answer(player, 1, "x = 4")
        // Q2 is answered wrongly, which costs its negative mark of 1.
        answer(player, 2, "x = 3")
        // Moves past Q3 without choosing an option, which leaves it unanswered.
        player.findViewById<View>(R.id.btn_save_next).performClick()
        idle()
        // The first Submit asks for confirmation; the second node with that text, index 1, is the
        // confirming button, while the first is still on screen.
        compose.onNodeWithText("Submit").performClick()
        compose.onAllNodesWithText("Submit")[1].performClick()

        // The player starts the offline analytics screen, and its intent is replayed into a real
        // activity to read the numbers.
        val result = nextStarted(player, AssessmentOfflineAnalyticsActivity::class.java)
        val analytics = Robolectric.buildActivity(AssessmentOfflineAnalyticsActivity::class.java, result).setup().get()
        // Score 4 − 1 + 0 = 3.0; accuracy counts right answers among the attempted ones, 1 of 2 =
        // 50%, not the unanswered Q3.
        assertEquals("3.0", analytics.findViewById<TextView>(R.id.offline_analytics_score).text.toString())
        assertEquals("50%", analytics.findViewById<TextView>(R.id.offline_analytics_accuracy).text.toString())

        // Its results are declared: the solutions show the key beside the learner's answers.
        analytics.findViewById<View>(R.id.asmt_show_offline_solution_button).performClick()
        val solution = Robolectric.buildActivity(AssessmentPlayerActivity::class.java, nextStarted(analytics, AssessmentPlayerActivity::class.java)).setup().get()
        // Collects the radio buttons on every page of the solution's pager.
        val page = findAll(solution.findViewById(R.id.questionViewPager)).filterIsInstance<RadioButton>()
        // The key's option text carries an appended check mark; it being checked shows the learner
        // chose the key on Q1.
        assertTrue(page.first { it.text == "x = 4 \u2714" }.isChecked)
    }

    @Test
    fun testWithNoAttemptLeftIsRefusedAndUpcomingLiveTestsAreListed() {
        val home = openLibrary()
        // The first list with that id that shows the title; null until loaded, so waitFor retries.
        val recent = waitFor { recyclerWithItems(home.window.decorView, R.id.bs_books_gridview, "Triangles") }
        clickRow(recent, "Triangles", R.id.asmt_take_test_button) // one attempt allowed, one made
        assertEquals("No attempts left", waitFor { ShadowToast.getTextOfLatestToast() })
        val pager = home.findViewById<ViewPager>(R.id.organizationLibraryViewPager)
        // The third page, index 2; openLibrary waits until the pager has exactly three pages.
        pager.currentItem = 2
        waitFor { recyclerWithItems(pager, R.id.bs_books_gridview, "Motion live test") }
    }

    @Test
    fun recentAttemptShowsItsScoreAndReport() {
        val home = openLibrary()
        val recent = waitFor { recyclerWithItems(home.window.decorView, R.id.bs_books_gridview, "Triangles") }
        // The list row whose descendant TextView reads exactly the title.
        val row = (0 until recent.childCount).map { recent.getChildAt(it) }.first { findText(it, "Triangles", TextView::class.java) != null }
        // 1 of 2 right at 2 marks each: 2 of 4, under 60 %.
        assertEquals("Your Score : 2.00/4.0", row.findViewById<TextView>(R.id.asmt_score).text.toString())
        assertEquals("Percentage : 50.00%", row.findViewById<TextView>(R.id.asmt_percent).text.toString())
        row.findViewById<View>(R.id.asmt_show_report_button).performClick()
        val report = Robolectric.buildActivity(AssessmentAnalyticsActivity::class.java, nextStarted(home, AssessmentAnalyticsActivity::class.java)).setup().get()
        val page = waitFor { report.findViewById<TextView>(R.id.report_score) }
        // The report restates the 2 of 4 in one decimal place.
        assertEquals("Score: 2.0 / 4.0", page.text.toString())
        // Accuracy is 100% because the only attempted question is right (1 correct, 0 incorrect),
        // while the skipped one lowers only the percentage.
        assertEquals("Correct 1 · Incorrect 0 · Skipped 1 · Accuracy 100% · Rank 1 · Attempts 1",
            report.findViewById<TextView>(R.id.report_counts).text.toString())
        val goals = report.findViewById<RecyclerView>(R.id.report_goals)
        // The first goal's circle shows the 50% of marks.
        assertEquals("50%", (goals.getChildAt(0).findViewById<CircleProgressView>(R.id.circleView)).text)
        // 180 is half of 360, matching one of the two questions right.
        assertEquals(180, report.findViewById<RecyclerView>(R.id.report_goal_wise).getChildAt(0).findViewById<DonutChart>(R.id.donut_chart).correctSweep)

        // The results of this test are not declared: its solutions are refused.
        report.findViewById<View>(R.id.report_view_solution).performClick()
        assertEquals("Results are not declared yet", waitFor { ShadowToast.getTextOfLatestToast() })
        // Drains every started intent, since generateSequence stops at the first null, and checks
        // that none of them opens the player.
        assertTrue(generateSequence { shadowOf(report).nextStartedActivity }.none { it.component?.className == AssessmentPlayerActivity::class.java.name })
    }

    @Test
    fun summaryAndQuestionPaperCountTheQuestionsByStatus() {
        // Q1 answered with the right option, then saved.
        val player = openQuiz("Algebra basics")
        answer(player, 1, "x = 4")
        player.findViewById<View>(R.id.btn_review_next).performClick() // Q2 marked for review, no answer
        idle()
        // Part A's info: Q1 answered, Q2 marked for review (not evaluated), none left unseen.
        val partA = findText(player.findViewById(R.id.rv_section), "Part A", TextView::class.java)!!.parent as View
        // The image in Part A's section row opens the summary sheet.
        partA.findViewById<View>(R.id.quiz_image).performClick()
        idle()
        // Waits until the sheet's fragment is attached and has a view.
        val sheet = waitFor { player.supportFragmentManager.findFragmentByTag("QuizSummarySheet")?.view }
        assertEquals("1", sheet.findViewById<TextView>(R.id.tv_answered_count).text.toString())
        assertEquals("1", sheet.findViewById<TextView>(R.id.tv_marked_for_review_count).text.toString())
        assertEquals("0", sheet.findViewById<TextView>(R.id.tv_not_visited_count).text.toString())

        player.findViewById<View>(R.id.tvQuestionPaper).performClick()
        idle()
        val paper = waitFor { player.supportFragmentManager.findFragmentByTag("AnswerReviewSheet")?.view }
        // The paper's WebView receives HTML through loadDataWithBaseURL, and the shadow keeps the
        // last data passed.
        val html = shadowOf(paper.findViewById<WebView>(R.id.web_view)).lastLoadDataWithBaseURL.data
        // Every question with its mark (+4) and its negative mark (1): the assessment is not sectional.
        assertTrue(html.contains("<strong>Q1: </strong></span><span>Solve 2x + 3 = 11.</span>"))
        assertTrue(html.contains("<strong>Q3: </strong></span><span>The roots of x^2 - 9 = 0 are</span>"))
        // The non-greedy pattern pairs each positive mark of 4 with the next negative mark of 1,
        // and "." stops at line breaks, so each pair must sit on one line; three pairs, one per
        // question.
        assertEquals(3, Regex("class= 'positive'>4<.*?class= 'negative'>1<").findAll(html).count())
    }

    @Test
    fun courseQuizOpensItsQuizReport() {
        // Opens the quiz's overview through the course contents, not through the assessment
        // library.
        val overview = openCourseQuiz("Week 1 quiz")
        // The overview's counts come from the test's meta: 2 questions of 2 marks, 10 minutes.
        val details = overview.findViewById<TextView>(R.id.quiz_details)
        // The wait returns the text only once it no longer starts with "0 ", that is after the
        // meta loaded: 2 questions × 2 marks = 4.
        assertEquals("2 questions\nMarks: 4\n10 min\nAttempts left: Unlimited", waitFor { details.text.toString().takeIf { !it.startsWith("0 ") } })
        val player = startQuiz(overview)
        answer(player, 1, "nucleus")
        answer(player, 2, "covalent")
        compose.onNodeWithText("Submit").performClick()
        compose.onAllNodesWithText("Submit")[1].performClick()

        // Only the compose content of this activity is checked, so the controller is not kept.
        Robolectric.buildActivity(QuizReportActivity::class.java, nextStarted(player, QuizReportActivity::class.java)).setup()
        // Both right: 4 of 4, the only attempt.
        compose.waitUntil(15_000) { compose.onAllNodesWithText("Score 4.0 · 100.0% · Accuracy 100.0%").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("Attempt 1").assertExists()
        // Scrolls the first scrollable node until the topic section is composed; a lazy list would
        // not have composed it yet.
        compose.onAllNodes(hasScrollToNodeAction())[0].performScrollToNode(hasText("Topic wise report"))
        compose.onNodeWithText("Atoms").assertExists() // the topic report's first goal
    }

    @Test
    fun courseLiveTestReportRanksTheLearnerAmongTheStoredAttempts() {
        val player = startQuiz(openCourseQuiz("Week 1 live test"))
        // Saving moves on; the next save below leaves Q2 without an answer.
        answer(player, 1, "H2O") // right: +2; Q2 left unanswered
        player.findViewById<View>(R.id.btn_save_next).performClick()
        idle()
        compose.onNodeWithText("Submit").performClick()
        compose.onAllNodesWithText("Submit")[1].performClick()

        // The intent to the report must mark it as a live test, or the leaderboard checked below
        // would not be the point.
        Robolectric.buildActivity(QuizReportActivity::class.java, nextStarted(player, QuizReportActivity::class.java).also { assertTrue(it.getBooleanExtra("IS_LIVE_TEST", false)) }).setup()
        // Score 2 of 4 = 50%; accuracy is 100% since the one attempted answer is right.
        compose.waitUntil(15_000) { compose.onAllNodesWithText("Score 2.0 · 50.0% · Accuracy 100.0%").fetchSemanticsNodes().isNotEmpty() }
        compose.onAllNodes(hasScrollToNodeAction())[0].performScrollToNode(hasText("Leaderboard"))
        // The table's cells after its header, without the avatars' initials: the learner's own row, then the ranked attempts.
        val rows = compose.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text), useUnmergedTree = true).fetchSemanticsNodes()
            .map { it.config[SemanticsProperties.Text].joinToString() }.dropWhile { it != "Time Taken" }.drop(1)
            .filterNot { it.length == 1 && it[0].isLetter() }.chunked(7).take(4)
        // Each row is seven cells; the first three are rank, name and score. The learner's own row
        // comes first, then the ranking, where the learner's attempt is at rank 2.
        assertEquals(listOf("2 Asha 2.0", "1 Chen 4.0", "2 Asha 2.0", "3 Dev 1.0"), rows.map { it.take(3).joinToString(" ") })
        // The seventh cell, index 6, of the first ranked row is the time taken: 240 seconds as
        // minutes and seconds.
        assertEquals("4m 0s", rows[1][6]) // Chen's stored 240 seconds
        // Taken once, the live test's overview has no attempt left (the contents count the stored attempts).
        val again = openCourseQuiz("Week 1 live test").findViewById<TextView>(R.id.quiz_details)
        // Reopens the overview and reads its text once loaded; one stored attempt leaves none.
        assertTrue(waitFor { again.text.toString().takeIf { !it.startsWith("0 ") } }.endsWith("Attempts left: 0"))
    }

    @Test
    fun sectionReportCountsTheCorrectAnswersNotTheirMarks() {
        // 3 questions of 4 marks: 2 right (8 marks), 1 wrong.
        val section = SectionAttemptReportData(sectionTotalQuestions = 3.0, sectionCorrectQuestions = 2.0, sectionInCorrectQuestions = 1.0,
            sectionSkippedQuestions = 0.0, sectionCorrectQuestionsMarks = 8.0)
        // The values are total, correct, incorrect and skipped questions: 3, 2, 1, 0, with the
        // correct count 2 and not its 8 marks.
        assertEquals(listOf(3f, 2f, 1f, 0f), getChartValues(section, "Part A", "Question wise"))
    }

    @Test
    fun groupedQuestionReportListsAQuestionWithoutASectionUnderABlankSection() {
        val questions = listOf(QuizQuestionData("q1", section = "Part A, Algebra"), QuizQuestionData("q2"))
        // "Part A, Algebra" yields the part before the comma, and the question with no section
        // yields an empty name.
        assertEquals(listOf("Part A", ""), extractSectionNames(questions, true))
    }

    /** Home's drawer, My courses, Chemistry basics, the item of its contents: the quiz's overview. */
    private fun openCourseQuiz(title: String): QuizOverviewActivity {
        // Home is opened on its Store tab, and the drawer is then used as a user would use it.
        val home = Robolectric.buildActivity(HomeActivity::class.java, Intent(context, HomeActivity::class.java).putExtra("GO_TO_TAB", "Store")).setup().get()
        // Runs the drawer item's action as a tap on My courses would, without opening the drawer.
        home.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.nav_my_courses, 0)
        tapText(home.window.decorView, "Chemistry basics")
        val course = Robolectric.buildActivity(CourseTocActivity2::class.java, nextStarted(home, CourseTocActivity2::class.java)).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2)) // the contents take taps a second after the last (and the start)
        // Taps the requested quiz item once the contents accept taps.
        tapText(course.window.decorView, title)
        return Robolectric.buildActivity(QuizOverviewActivity::class.java, nextStarted(course, QuizOverviewActivity::class.java)).setup().get()
    }

    /** The overview's Start, then the instructions' start: the quiz. */
    private fun startQuiz(overview: QuizOverviewActivity): AssessmentPlayerActivity {
        overview.findViewById<View>(R.id.quiz_start).performClick()
        idle()
        // The overview's Start opens the instructions sheet; its primary button starts the player.
        waitFor { overview.supportFragmentManager.findFragmentByTag("QuizInstructionsSheet")?.view }.findViewById<View>(R.id.primary_button).performClick()
        return Robolectric.buildActivity(AssessmentPlayerActivity::class.java, nextStarted(overview, AssessmentPlayerActivity::class.java)).setup().get()
    }

    /** Taps the shown text where a user's tap lands: on it or its nearest parent that takes taps. */
    private fun tapText(root: View, text: String) {
        // isShown also requires every ancestor to be visible, so text on a hidden page is skipped
        // until it shows.
        var view: View = waitFor { findText(root, text, TextView::class.java)?.takeIf { it.isShown } }
        // Climbs to the nearest ancestor that has a click listener; with none it stops at the
        // root, where the click does nothing and the later nextStarted wait times out.
        while (!view.hasOnClickListeners() && view.parent is View) view = view.parent as View
        view.performClick()
        idle()
    }

    private fun openLibrary(): HomeActivity {
        val home = Robolectric.buildActivity(HomeActivity::class.java, Intent(context, HomeActivity::class.java).putExtra("GO_TO_TAB", "Store")).setup().get()
        home.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.nav_my_assessments, 0)
        // The library is ready only once its pager's adapter has all three pages.
        waitFor { home.findViewById<ViewPager>(R.id.organizationLibraryViewPager)?.takeIf { it.adapter?.count == 3 } }
        return home
    }

    /** Home's drawer, My assessments, All Assessments, Mathematics, the test's Take test, the instructions' start. */
    private fun openQuiz(title: String): AssessmentPlayerActivity {
        val home = openLibrary()
        val pager = home.findViewById<ViewPager>(R.id.organizationLibraryViewPager)
        // Page index 1 must be the all-assessments tab before it is selected.
        assertEquals("All Assessments", pager.adapter!!.getPageTitle(1))
        pager.currentItem = 1
        val subjects = waitFor { recyclerWithItems(pager, R.id.bs_books_gridview, "Mathematics") }
        clickRow(subjects, "Mathematics")
        val detail = Robolectric.buildActivity(AssessmentDetailActivity::class.java, nextStarted(home, AssessmentDetailActivity::class.java)).setup().get()
        val tests = waitFor { recyclerWithItems(detail.window.decorView, R.id.bs_books_gridview, title) }
        // Clicks the row's Take test button rather than the row itself.
        clickRow(tests, title, R.id.asmt_take_test_button)
        idle()
        val sheet = waitFor { detail.supportFragmentManager.findFragmentByTag("QuizInstructionsSheet")?.view }
        sheet.findViewById<View>(R.id.primary_button).performClick()
        return Robolectric.buildActivity(AssessmentPlayerActivity::class.java, nextStarted(detail, AssessmentPlayerActivity::class.java)).setup().get()
    }

    private fun answer(player: Activity, question: Int, option: String) {
        // The question's page is the parent of the TextView starting "Q1.", for example; the dot
        // keeps "Q1." from matching "Q10.".
        val page = findAll(player.findViewById(R.id.questionViewPager)).filterIsInstance<TextView>()
            .first { it.text.startsWith("Q$question.") }.parent as View
        // Clicks the radio button whose text is exactly the option, on that page only.
        findText(page, option, RadioButton::class.java)!!.performClick()
        player.findViewById<View>(R.id.btn_save_next).performClick()
        idle()
    }

    /**
     * Runs all tasks queued on the main looper now, without advancing its clock.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Returns the first non-null result; up to 1500 tries with a 10 ms sleep each, about 15
     * seconds plus the looper work, then fails the test.
     */
    private fun <T> waitFor(get: () -> T?): T {
        repeat(1500) {
            idle()
            get()?.let { return it }
            Thread.sleep(10)
        }
        throw AssertionError("timed out")
    }

    /** The next screen the activity opened of the given class (a permission request may come between). */
    private fun nextStarted(activity: Activity, screen: Class<*>): Intent =
        waitFor { shadowOf(activity).nextStartedActivity?.takeIf { it.component?.className == screen.name } }

    /**
     * Null while no list with that id shows the text yet, which lets waitFor retry.
     */
    private fun recyclerWithItems(root: View, id: Int, text: String): RecyclerView? {
        val list = findAll(root).filterIsInstance<RecyclerView>().firstOrNull { it.id == id && findText(it, text, TextView::class.java) != null }
        return list
    }

    private fun clickRow(list: RecyclerView, text: String, button: Int = View.NO_ID) {
        // Only attached children are searched, so the row must be laid out; first throws if no row
        // has the text.
        val row = (0 until list.childCount).map { list.getChildAt(it) }.first { findText(it, text, TextView::class.java) != null }
        (if (button == View.NO_ID) row else row.findViewById(button)).performClick()
    }

    /**
     * Depth-first list of the view and all its descendants, the root first.
     */
    private fun findAll(view: View): List<View> =
        listOf(view) + if (view is ViewGroup) (0 until view.childCount).flatMap { findAll(view.getChildAt(it)) } else emptyList()

    /**
     * Matches the whole text exactly, so partial or differently spaced text is not found.
     */
    private fun <T : TextView> findText(root: View, text: String, type: Class<T>): T? =
        findAll(root).filterIsInstance(type).firstOrNull { it.text.toString() == text }
}
