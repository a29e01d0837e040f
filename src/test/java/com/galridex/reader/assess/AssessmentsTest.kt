package com.galridex.reader.assess

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.TextView
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import androidx.viewpager.widget.ViewPager
import api.ApiClient
import backend.BackendServer
import com.galridex.reader.R
import com.galridex.reader.activity.AssessmentDetailActivity
import com.galridex.reader.activity.AssessmentOfflineAnalyticsActivity
import com.galridex.reader.activity.AssessmentPlayerActivity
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

    @get:Rule
    val compose = createEmptyComposeRule()

    private val context = ApplicationProvider.getApplicationContext<Context>()

    @Before
    fun signIn() {
        System.setProperty("reader.backend", "http://127.0.0.1:" + BackendServer.start(0) + "/")
        val user = JSONObject(ApiClient.post("login", mapOf("email" to "sampleschool-asha@sampleschool.example", "password" to "learner-pass")).body)
        SessionUtility.getInstance(context).saveLoginDetails(user.getString("userEmail"), "learner-pass", "", "", user.getString("userId"), user.getString("authToken"))
        ApiClient.loadConfig() // as the launcher does before home
    }

    @After
    fun stopServer() {
        BackendServer.stop()
    }

    @Test
    fun libraryTestIsTakenAndScoredFromTheKey() {
        val home = Robolectric.buildActivity(HomeActivity::class.java, Intent(context, HomeActivity::class.java).putExtra("GO_TO_TAB", "Store")).setup().get()
        home.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.nav_my_assessments, 0)
        val pager = waitFor { home.findViewById<ViewPager>(R.id.organizationLibraryViewPager)?.takeIf { it.adapter?.count == 3 } }
        assertEquals("All Assessments", pager.adapter!!.getPageTitle(1))
        pager.currentItem = 1
        val subjects = waitFor { recyclerWithItems(pager, R.id.bs_books_gridview, "Mathematics") }
        clickRow(subjects, "Mathematics")
        val detail = Robolectric.buildActivity(AssessmentDetailActivity::class.java, nextStarted(home)).setup().get()
        val tests = waitFor { recyclerWithItems(detail.window.decorView, R.id.bs_books_gridview, "Algebra basics") }
        clickRow(tests, "Algebra basics", R.id.asmt_take_test_button)
        idle()
        val sheet = waitFor { detail.supportFragmentManager.findFragmentByTag("QuizInstructionsSheet")?.view }
        sheet.findViewById<View>(R.id.primary_button).performClick()
        val player = Robolectric.buildActivity(AssessmentPlayerActivity::class.java, waitFor { shadowOf(detail).nextStartedActivity }).setup().get()

        // Q1 right (+4), Q2 wrong (-1), Q3 left unanswered (0).
        answer(player, 1, "x = 4")
        answer(player, 2, "x = 3")
        player.findViewById<View>(R.id.btn_save_next).performClick()
        idle()
        compose.onNodeWithText("Submit").performClick()
        compose.onAllNodesWithText("Submit")[1].performClick()

        val result = waitFor { shadowOf(player).nextStartedActivity }
        val analytics = Robolectric.buildActivity(AssessmentOfflineAnalyticsActivity::class.java, result).setup().get()
        assertEquals("3.0", analytics.findViewById<TextView>(R.id.offline_analytics_score).text.toString())
        assertEquals("50%", analytics.findViewById<TextView>(R.id.offline_analytics_accuracy).text.toString())
    }

    private fun answer(player: Activity, question: Int, option: String) {
        val page = findAll(player.findViewById(R.id.questionViewPager)).filterIsInstance<TextView>()
            .first { it.text.startsWith("Q$question.") }.parent as View
        findText(page, option, RadioButton::class.java)!!.performClick()
        player.findViewById<View>(R.id.btn_save_next).performClick()
        idle()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun <T> waitFor(get: () -> T?): T {
        repeat(1500) {
            idle()
            get()?.let { return it }
            Thread.sleep(10)
        }
        throw AssertionError("timed out")
    }

    private fun nextStarted(activity: Activity): Intent = waitFor { shadowOf(activity).nextStartedActivity }

    private fun recyclerWithItems(root: View, id: Int, text: String): RecyclerView? {
        val list = findAll(root).filterIsInstance<RecyclerView>().firstOrNull { it.id == id && findText(it, text, TextView::class.java) != null }
        return list
    }

    private fun clickRow(list: RecyclerView, text: String, button: Int = View.NO_ID) {
        val row = (0 until list.childCount).map { list.getChildAt(it) }.first { findText(it, text, TextView::class.java) != null }
        (if (button == View.NO_ID) row else row.findViewById(button)).performClick()
    }

    private fun findAll(view: View): List<View> =
        listOf(view) + if (view is ViewGroup) (0 until view.childCount).flatMap { findAll(view.getChildAt(it)) } else emptyList()

    private fun <T : TextView> findText(root: View, text: String, type: Class<T>): T? =
        findAll(root).filterIsInstance(type).firstOrNull { it.text.toString() == text }
}
