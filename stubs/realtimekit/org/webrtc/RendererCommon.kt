// Stand-in for the WebRTC engine's renderer settings (relocated libwebrtc; a rendering engine that
// is not rebuilt here).
package realtimekit.org.webrtc

object RendererCommon {
    enum class ScalingType { SCALE_ASPECT_FIT, SCALE_ASPECT_FILL }

    interface RendererEvents
}
