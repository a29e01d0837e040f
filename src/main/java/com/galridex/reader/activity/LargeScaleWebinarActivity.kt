package com.galridex.reader.activity

/** A large-scale webinar: the live HLS stream (intent data) plays in the course video player. */
class LargeScaleWebinarActivity : ExoPlayerActivity() {
    private var qualityOptionHidden = false

    /** A stream without quality choices drops the quality row of the webinar options. */
    fun hideQualityOption() {
        qualityOptionHidden = true
    }

    override fun isLiveStreamActive(): Boolean = !qualityOptionHidden && super.isLiveStreamActive()
}
