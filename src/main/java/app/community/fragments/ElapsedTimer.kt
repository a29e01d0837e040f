/*
 * Counts a recording timer upward, showing elapsed seconds in the fragment's timer view each
 * second, and cancels recording when the duration runs out.
 */
package app.community.fragments

import android.os.CountDownTimer
import app.attachment.ChannelUtils

class ElapsedTimer(val duration: Long, private val fragment: MessageFragment) : CountDownTimer(
    duration,
    1000
) {
    override fun onTick(millisUntilFinished: Long) {
        // Integer division truncates: with duration 60000 and 45500 ms left, (60000 - 45500) /
        // 1000 gives 14 seconds.
        val elapsedTimeSeconds = (duration - millisUntilFinished) / 1000
        fragment.binding.tvTimer.text = ChannelUtils.formatDuration(elapsedTimeSeconds.toInt())
    }

    override fun onFinish() {
        fragment.cancelRecordingTimer()
    }
}
