/*
 * Plays the video at the RESOURCE_LINK extra with standard media controls. The progress view is
 * hidden once the player is prepared, and tapping the card closes the screen. On destroy, a
 * "video" analytics event is recorded unless the intent carries IS_FROM_COURSES.
 */
package com.community.activities

import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.MediaController
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import bindings.VideoCardBinding
import community.R
import app.attachment.Analytics2
import app.attachment.ChannelUtils
import app.attachment.configureStatusBar

class VideoActivity: AppCompatActivity() {

    lateinit var binding: VideoCardBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = DataBindingUtil.setContentView(this, R.layout.activity_video)


        configureStatusBar(binding.rlRoot, false)
        ChannelUtils.setup(this)

        binding.videoView.apply {
            setMediaController(MediaController(this@VideoActivity))
            setVideoURI(Uri.parse(intent.getStringExtra("RESOURCE_LINK")))
            requestFocus()
            start()
            // The listener is attached after start(). It only hides the progress view once the
            // video is prepared.
            setOnPreparedListener {
                binding.progress.visibility = View.GONE
            }
        }
        binding.card.setOnClickListener {
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // hasExtra checks only that the key is present, so an IS_FROM_COURSES extra set to false
        // still skips tracking.
        if (!intent.hasExtra("IS_FROM_COURSES")) {
            Analytics2.track("video")
        }
    }

}
