package app.media

import app.meeting4.CameraDevice

/** The setup screen's camera: unavailable (not allowed or no permission), on with its device, or off. */
sealed class CameraState {
    object Unavailable : CameraState()

    class On(val device: CameraDevice?) : CameraState()

    object Off : CameraState()
}
