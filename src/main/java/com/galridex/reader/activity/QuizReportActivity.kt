/*
 * Shows the report for one quiz. onCreate reads the course and assessment details from the
 * launching Intent and hands the user, course and assessment to a shared QuizReportViewModel. It
 * then builds a Compose screen that watches the view model's report and loading flows. Data is
 * fetched once, and the screen shows either a loading indicator, a bare top bar when the report
 * for the chosen test type is missing, or the full report. An ask bar in the bottom-end corner
 * opens a web-view bottom sheet with the same details, and onDestroy clears the app-wide store the
 * view model came from.
 */
package com.galridex.reader.activity

import android.content.Intent
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.widget.Toast
import androidx.activity.compose.setContent
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.core.content.ContextCompat
import androidx.core.view.WindowCompat
import androidx.lifecycle.ViewModelProvider
import com.galridex.applicationlevel.ApplicationLevel
import com.galridex.reader.fragments.WebViewBottomSheet
import com.galridex.reader.utility.AppConfig
import com.galridex.reader.utility.AppViewModelStoreOwner
import com.galridex.reader.utility.AssessmentSubmitTask
import com.galridex.reader.utility.AvatarBotHelper
import app.compose.askme.AskMeAnythingBar
import listeners.CompletionListener
import res.R
import app.catalog.QuizReportViewModel

class QuizReportActivity : AppCompatActivity(), CompletionListener {
    /**
     * The view model is taken from the app-wide AppViewModelStoreOwner rather than from this
     * activity, so any other code using that owner gets the same instance. Lazy creation defers
     * this until first use in onCreate.
     */
    val viewModel: QuizReportViewModel by lazy {
        val factory = ViewModelProvider.AndroidViewModelFactory.getInstance(application)
        ViewModelProvider(AppViewModelStoreOwner.getInstance(), factory)[QuizReportViewModel::class.java]
    }
    
    private var index: String? = null
    /**
     * These default to empty strings when the matching Intent extra is missing. They are later
     * passed on to the view model, the ask sheet and the submit task.
     */
    private var assessmentId: String = ""
    private var courseId: String = ""
    private var courseName: String = ""
    private var assessmentTitle: String = ""
    private var moduleName: String = ""
    /**
     * This is non-null after onCreate, because it is assigned with a fallback title.
     */
    private var reportTitle: String? = null
    private var applicationLevel: ApplicationLevel? = null
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        
        WindowCompat.setDecorFitsSystemWindows(
            window,
            false
        )
        // On API 35 and above the status bar is drawn over the content, so only the icons are
        // switched to the dark-on-light style. On older versions the bar gets the primary-dark
        // colour with light icons.
        if (Build.VERSION.SDK_INT >= 35) {
            // Edge-to-edge enforced (Android 15+) - adjust icon color
            WindowCompat.getInsetsController(window, window.decorView).apply {
                isAppearanceLightStatusBars = true
            }
        } else {
            // Show colored status bars (non-edge-to-edge)
            window.statusBarColor = ContextCompat.getColor(this, R.color.colorPrimaryDark)
            WindowCompat.getInsetsController(window, window.decorView).apply {
                isAppearanceLightStatusBars = false
            }
        }
        
        applicationLevel = ApplicationLevel.getInstance()
        
        // This is read before the avatar lookup, which tracks the avatar against this assessment
        // id.
        assessmentId = intent.getStringExtra("ASSESSMENT_id") ?: ""
        val level = ApplicationLevel.getInstance()
        // The !! throws if ApplicationLevel has no instance yet.
        val avatarUrl = AvatarBotHelper.getAvatarUrlAndTrack(level!!, level.sessionUtility, assessmentId)
        val isLiveTest = intent.getBooleanExtra("IS_LIVE_TEST", false)
        
        courseId = intent.getStringExtra("COURSE_ID") ?: ""
        courseName = intent.getStringExtra("COURSE_NAME") ?: ""
        assessmentTitle = intent.getStringExtra("ASSESSMENT_TITLE") ?: ""
        moduleName = intent.getStringExtra("MODULE_NAME") ?: ""
        index = intent.getStringExtra("INDEX")
        
        // The fallback applies only when the extra is absent. An empty title stays empty.
        reportTitle = intent.getStringExtra("ASSESSMENT_TITLE") ?: "Quiz Report"
        
        viewModel.setUserInfo(applicationLevel!!.userId.toString(), applicationLevel!!.sessionUtility.userFirstName)
        // The user and course context is set before setContent, so it is in place before the first
        // fetch runs.
        viewModel.setCourseAndAssessment(courseId, assessmentId, isLiveTest)
        
        setContent {
            // Each new value emitted by these flows recomposes the Box below.
            val reportResponse by viewModel.assessmentReportFlow.collectAsState()
            val isLoading by viewModel.leaderboardLoadingFlow.collectAsState()
            
            Box(
                modifier = Modifier.fillMaxSize().systemBarsPadding()
            ) {
                // Fetch data once
                LaunchedEffect(Unit) {
                    // LaunchedEffect keyed on Unit runs only when the Box first enters
                    // composition, so recompositions caused by the flows do not fetch again.
                    viewModel.fetchQuizData(assessmentId, 0, isLiveTest)
                }
                
                if (isLoading) {
                    showLoadingIndicator()
                } else {
                    // The report checked depends on the test type. For example, with isLiveTest
                    // false and practiceReport null, only the top bar appears, even if liveReport
                    // holds data.
                    when {
                        !isLiveTest && reportResponse.practiceReport == null -> {
                            // The !! cannot throw here, because onCreate always assigned
                            // reportTitle before setContent.
                            ScreenTopBar(reportTitle = reportTitle!!)
                        }
                        isLiveTest && reportResponse.liveReport == null -> {
                            ScreenTopBar(reportTitle = reportTitle!!)
                        }
                        else -> {
                            QuizReportScreen(reportTitle = reportTitle!!, viewModel = viewModel)
                        }
                    }
                }
                
                // It is declared after the report content inside the Box, so it is drawn on top of
                // it, aligned to the bottom-end corner.
                AskMeAnythingBar(
                    Modifier.wrapContentSize().align(Alignment.BottomEnd),
                    null,
                    "Ask me anything"
                ) { showAskSheet(avatarUrl) }
            }
        }
    }
    
    private fun showAskSheet(avatarUrl: String?) {
        val askSheet = WebViewBottomSheet.newInstance(
            avatarUrl,
            courseId,
            assessmentId,
            courseName,
            assessmentTitle,
            moduleName
        )
        // The tag names this sheet in the fragment manager.
        askSheet.show(supportFragmentManager, "WebViewBottomSheet")
    }
    
    fun shareReport() {
        if (viewModel.assessmentReportFlow.value.reportUrl != null) {
            val host = applicationLevel?.sessionUtility?.hostName
            val urlToShare = "https://$host${viewModel.assessmentReportFlow.value.reportUrl}"
            val intent = Intent(Intent.ACTION_SEND).apply {
                type = "text/plain"
                putExtra(Intent.EXTRA_TEXT, urlToShare)
            }
            // The chooser lets the user pick which app receives the plain-text link.
            startActivity(Intent.createChooser(intent, "Share via"))
        } else {
            Toast.makeText(this, "No Report URL found", Toast.LENGTH_SHORT).show()
        }
    }
    
    override fun onComplete() {
        TODO("Not yet implemented")
    }
    
    override fun onDestroy() {
        super.onDestroy()
        AppViewModelStoreOwner.clearViewModelStore()
    }
    
    /**
     * Returns null when userId is null. Otherwise, userId 42 gives BASE_URL +
     * /profile/42/thumb?&v= followed by the stored profilePicVersion preference.
     */
    fun getProfilePicUrl(userId: String?): String? {
        return userId?.let {
            AppConfig.getEndpointUrl("BASE_URL") + "/profile/${userId}/thumb?&v=" + applicationLevel!!
                .sessionUtility.getPreferenceValue("profilePicVersion")
        }
    }
    
    /**
     * Runs AssessmentSubmitTask for the given attempt on the thread-pool executor, so it runs
     * alongside other AsyncTasks instead of waiting behind them on the serial executor. It passes
     * the report title, assessment, course and index taken from the Intent.
     */
    fun launchAttemptTask(attemptId: String) {
        AssessmentSubmitTask(
            this,
            reportTitle,
            assessmentId,
            courseId,
            "normal",
            true,
            true,
            false,
            false,
            index,
            false,
            true,
            "",
            attemptId
        ).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
    }
}
