// Stand-in for the WebRTC engine's shared EGL context (relocated libwebrtc; a GPU/device engine
// that is not rebuilt here). It is a plain handle that renderers are initialised with.
package realtimekit.org.webrtc

interface EglBase {
    val eglBaseContext: Context

    fun release()

    interface Context

    companion object {
        fun create(): EglBase = object : EglBase {
            override val eglBaseContext: Context = object : Context {}

            override fun release() {}
        }
    }
}
