package com.galridex.reader.fragments

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

  class CountdownTicker(
      private val fragment: VideoPlayerFragment,
      private val liveFlag: MutableState<Boolean>,
      private val countdownText: MutableState<String>
  ) {

      suspend fun tick() {

          while (true) {

            // A missing player gives duration 0 and position 0, so remaining is 0 and the stream
            // shows as live. A real duration is raised to at least 1 ms.
            val duration = fragment.player?.duration?.coerceAtLeast(1L) ?: 0L
            val position = fragment.player?.currentPosition ?: 0L

            val remaining = duration - position

            // Within five seconds of the end the stream counts as live.
            VideoPlayerFragment.setBooleanState(liveFlag, remaining <= 5000L)

            VideoPlayerFragment.setStringState(
                countdownText,
                if (VideoPlayerFragment.getBooleanState(liveFlag)) {
                    "Live"
                } else {
                    // For example, 125000 ms remaining gives 2 minutes and 5 seconds, shown as
                    // "-2:05".
                    val minutes = (remaining / 60000).toInt()
                    val seconds = ((remaining % 60000) / 1000).toInt()
                    "-$minutes:${if (seconds < 10) "0$seconds" else seconds}"
                }
            )

            // Repeats once a second until the calling coroutine is cancelled.
            delay(1000L)
        }
      }
  }
