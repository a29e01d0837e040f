package com.galridex.reader.activity

/** A large-scale webinar: the live HLS stream (intent data) plays in the course video player. */
class LargeScaleWebinarActivity : ExoPlayerActivity()
