package app.meeting4

/** How a participant's video fills its tile: whole frame visible, or cropped to fill. */
enum class VideoScaleType {
    SCALE_ASPECT_FIT,
    SCALE_ASPECT_FILL
}
