/*
 * Builds a preview screen in which a full-size Box holds a Scaffold whose top bar, bottom bar and
 * content come from the lambdas declared here. The top and bottom bars both read the same personal
 * meeting title string resource. Every click handler passed in is empty, so the preview shows
 * layout only. Because preview reads the other properties when it composes, changing topBar,
 * bottomBar or content changes what it shows.
 */
package us.zoom.meeting.inperson.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.sp
import us.zoom.meeting.inperson.data.ZmStatusBarItem
import us.zoom.meeting.inperson.data.ZmTitleBarItem
import us.zoom.meeting.inperson.data.ZmToolbarBtnItem
import us.zoom.proguard.MiniBottomBarUiState
import us.zoom.videomeetings.R
import colorspace.p0_2

object ComposableSingletonsZmMiniBottomBarKt {

    val topBar: @Composable () -> Unit = {
        val statusItem = ArrayList<ZmStatusBarItem>().apply {
            add(ZmStatusBarItem(R.drawable.zm_ic_status_rec_stopped_vector, R.string.zm_record_status_recording) {})
            add(ZmStatusBarItem(R.drawable.zm_ic_status_aic_vector, R.string.zm_ai_companion_576027) {})
        }
        ZmTopBarElementUI(
            Modifier,
            ZmTitleBarItem(stringResource(R.string.zm_personal_meeting_title_801548), {}, {}),
            statusItem
        )
    }

    val bottomBar: @Composable () -> Unit = {
        ZmMiniBottomBar(
            MiniBottomBarUiState.Meeting(
                title = stringResource(R.string.zm_personal_meeting_title_801548),
                accessibilityTextRes = R.string.zm_accessibility_text_f2f_meeting_pip_801548,
                toolbarBtn = ZmToolbarBtnItem(
                    R.drawable.zm_ic_resume_meeting_vector,
                    R.string.zm_record_btn_resume,
                    true,
                    R.string.zm_btn_end_meeting
                ) {}
            ),
            67L,
            listOf(
                1, 2, 3, 4, 5, 6, 7, 8, 9, 10,
                1, 2, 3, 4, 5, 6, 7, 8, 9, 10,
                1, 2, 3, 4, 5, 6, 7, 8, 9, 10,
                1, 2, 3, 4, 5, 6, 7, 8, 9, 10,
                1, 2, 3, 4, 5, 6, 7, 8, 9, 10
            ),
            true,
            true
        )
    }

    /**
     * Scaffold passes in its inner padding, and applying it keeps the text clear of the space that
     * the top and bottom bars take.
     */
    val content: @Composable (PaddingValues) -> Unit = { innerPadding ->
        Text(
            text = "Hello, World!",
            modifier = Modifier.padding(innerPadding),
            color = p0_2.b.i(),
            fontSize = 24.sp
        )
    }

    /**
     * The Box background and the Scaffold container colour come from separate calls, so each layer
     * can be changed on its own.
     */
    val preview: @Composable () -> Unit = {
        Box(modifier = Modifier.fillMaxSize().background(p0_2.b.f())) {
            Scaffold(
                modifier = Modifier.fillMaxSize(),
                topBar = topBar,
                bottomBar = bottomBar,
                containerColor = p0_2.b.g(),
                content = content
            )
        }
    }
}
