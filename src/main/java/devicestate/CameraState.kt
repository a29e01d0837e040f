package devicestate

/** Whether the settings screen offers a camera to pick: only while the local video is on. */
sealed class CameraState {
    object Enabled : CameraState()

    object Disabled : CameraState()
}
