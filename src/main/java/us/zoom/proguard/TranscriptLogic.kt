/*
 * Builds and refreshes a transcript list for a fragment that forwards its lifecycle calls here.
 * onCreateView makes a vertical list inside a scroll view and fills it once from the current
 * meeting's transcript. When following, onResume collects the transcript flow and redraws the
 * whole list on each value. onPause and onDestroy cancel that collection, and onDestroyView drops
 * the list so that later renders do nothing. The remaining callbacks only log.
 */
package us.zoom.proguard

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import us.zoom.meeting.inperson.ZmPersonalMeetingMgr
import us.zoom.videomeetings.R

/**
 * The transcripts page's work: it lists the running in-person meeting's transcript, each speaker's
 * name above their lines. Following, the list takes in new lines while the page is resumed; else
 * it shows the lines there were when the page was made.
 */
class TranscriptLogic(private val fragment: Fragment) {
    companion object {
        private const val TAG = "TranscriptLogic"
    }

    private var following = true
    private var lines: LinearLayout? = null
    private var job: Job? = null

    fun onCreate(savedInstanceState: Bundle?, follow: Boolean) {
        following = follow
    }

    fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val list = LinearLayout(inflater.context).apply { orientation = LinearLayout.VERTICAL }
        lines = list
        render(ZmPersonalMeetingMgr.meeting?.transcript?.value.orEmpty())
        return ScrollView(inflater.context).apply { addView(list) }
    }

    /**
     * Rebuilds from scratch each time. A bold speaker name goes before the first line and before
     * any line whose speaker differs from the previous one, so speakers A, A, B give A, text,
     * text, B, text.
     */
    private fun render(transcript: List<PersonalMeetingSdk.TranscriptLine>) {
        val list = lines ?: return
        list.removeAllViews()
        if (transcript.isEmpty()) {
            list.addView(TextView(list.context).apply { setText(R.string.zm_f2f_transcript_empty_zoom) })
        }
        transcript.forEachIndexed { i, line ->
            if (i == 0 || transcript[i - 1].speaker != line.speaker) {
                list.addView(TextView(list.context).apply { text = line.speaker; setTypeface(typeface, android.graphics.Typeface.BOLD) })
            }
            list.addView(TextView(list.context).apply { text = line.text })
        }
    }

    fun onResume() {
        val meeting = ZmPersonalMeetingMgr.meeting ?: return
        if (!following) return
        // Collected in the view lifecycle scope, so the job also ends with the view; with no
        // meeting, or when not following, nothing is collected.
        job = fragment.viewLifecycleOwner.lifecycleScope.launch { meeting.transcript.collect(::render) }
    }

    fun onPause() {
        job?.cancel()
        job = null
    }

    fun onHiddenChanged(hidden: Boolean) {
        DebugLog.d(TAG, "onHiddenChanged: $hidden")
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        DebugLog.d(TAG, "onActivityResult: $requestCode $resultCode")
    }

    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        DebugLog.d(TAG, "onRequestPermissionsResult: $requestCode")
    }

    fun onDestroyView() {
        lines = null
    }

    fun onDestroy() {
        job?.cancel()
    }
}
