package media

import realtimekit.org.webrtc.EglBase

/** The one EGL context that every video renderer of the meeting kit shares. */
object RealtimeKitHolder {
    val eglBase: EglBase by lazy { EglBase.create() }
}
