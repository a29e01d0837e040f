package com.belrozo.videobox.billing

import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.Snapshot
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.Composable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import us.zoom.proguard.SubscriptionUiState

@RunWith(RobolectricTestRunner::class)
class SubscriptionScreensTest {
    @get:Rule val rule = createEmptyComposeRule()

    private fun show(content: @Composable () -> Unit) =
        Robolectric.buildActivity(ComponentActivity::class.java).setup().get().setContent(content = content)

    private val plans = SubscriptionUiState(monthlyPrice = "$9.99", annualPrice = "$99.99", isAnnualSelected = true)

    /** Lets the screen's last work run: a frame still queued when the test ends is dropped, and Compose never idles in the tests after. */
    @After
    fun settle() = rule.waitForIdle()

    @Test
    fun planPickerShowsAnnualSavingAndHandsClicksBack() {
        val clicks = mutableListOf<String>()
        show { selectPlans(mutableStateOf(plans), { clicks += "annual" }, { clicks += "monthly" }, { clicks += "subscribe" }) }

        // 99.99 a year against 12 x 9.99 = 119.88 saves 17 %.
        rule.onNodeWithText("17%", substring = true).assertExists()
        rule.onNodeWithText("Current plan", substring = true).performClick()
        assertEquals(listOf("monthly"), clicks)
    }

    @Test
    fun detailScreenSubscribesTheChosenPlanAndAsksForProductsWhileLoading() {
        val state = mutableStateOf(plans)
        val events = mutableListOf<String>()
        show {
            SubscriptionDetailScreenA(state, { events += "api" }, { events += "annual" }, { events += "monthly" },
                { events += "subscribe" }, { events += "back" })
        }
        // The button repeats the chosen plan's name below its row.
        rule.onAllNodesWithText("Annual")[1].performClick()
        assertEquals(listOf("subscribe"), events)

        // The spinner never stops, so the clock is stepped by hand instead of waiting for idle.
        rule.mainClock.autoAdvance = false
        state.value = plans.copy(isLoading = true)
        Snapshot.sendApplyNotifications()
        rule.mainClock.advanceTimeByFrame()
        assertEquals("api", events.last())
        state.value = plans // the spinner stops, so that the screen can idle
        rule.mainClock.autoAdvance = true
    }
}
