/*
 * Calls showError twice on one view and checks that the second call replaces both the text shown
 * and the action retry runs.
 */
package com.mireto.realtimekit.ui.view

import android.view.ContextThemeWrapper
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.galridex.reader.R
import com.mireto.realtimekit.ui.view.button.RtkButton
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The meeting's error screen shows the message and runs the latest retry callback. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class RtkErrorViewTest {
    @Test
    fun showsMessageAndRetriesWithLatestCallback() {
        // No activity is created here, so the view is built on an AppCompat-themed wrapper around
        // the application context.
        val context = ContextThemeWrapper(
            ApplicationProvider.getApplicationContext(),
            androidx.appcompat.R.style.Theme_AppCompat,
        )
        val view = RtkErrorView(context, null)
        // Records which retry callbacks ran, in order.
        val calls = mutableListOf<String>()
        view.showError("Could not join") { calls += "first" }
        view.showError("Connection lost") { calls += "second" }

        assertEquals("Connection lost", view.findViewById<TextView>(R.id.tvErrorMessage).text.toString())
        view.findViewById<RtkButton>(R.id.btnRetry).performClick()
        // Exactly ["second"]: the first callback never runs, and the second runs once for the one
        // tap.
        assertEquals(listOf("second"), calls)
    }
}
