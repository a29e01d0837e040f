package com.galridex.reader.assess

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import app.catalog.LivePollViewModel
import com.galridex.reader.R
import com.galridex.reader.fragments.PollFragment
import com.galridex.reader.home.activities.AboutUsActivity
import com.galridex.reader.models.PollAnswerStats
import com.galridex.reader.models.PollDetail
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The live-class poll card (fragment_llhls_poll through its binding) on the poll state that the
 * meeting screen puts in the activity's LivePollViewModel from the class's socket.
 */
@RunWith(RobolectricTestRunner::class)
class LivePollTest {

    @Test
    fun learnerAnswersAPollAndSeesTheResult() {
        val host = Robolectric.buildActivity(AboutUsActivity::class.java).setup().get()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, PollFragment()).commitNow()
        val poll = ViewModelProvider(host)[LivePollViewModel::class.java]
        poll.setPollDetail(PollDetail("poll-1", "binary_choice", 2, 2, true, true, System.currentTimeMillis() + 60_000))
        shadowOf(Looper.getMainLooper()).idle()

        val options = host.findViewById<RecyclerView>(R.id.poll_options)
        options.measure(0, 0); options.layout(0, 0, 1000, 1000)
        options.getChildAt(0).performClick() // "True"
        host.findViewById<View>(R.id.poll_submit).performClick()
        assertTrue(poll.pollOpen.value!!) // the meeting screen sends the answer now

        // The class answers with the poll's stats: "True" was right.
        poll.setPollStats(PollAnswerStats(listOf("True"), mapOf("True" to 3, "False" to 1), 4))
        poll.updatePollStatus()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.VISIBLE, host.findViewById<View>(R.id.poll_result).visibility)
        assertEquals(host.getString(R.string.well_done), host.findViewById<TextView>(R.id.poll_result_subtitle).text.toString())
    }
}
