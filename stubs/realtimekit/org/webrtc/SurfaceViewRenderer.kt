// Stand-in for the WebRTC engine's video renderer view (relocated libwebrtc; a GPU renderer that
// is not rebuilt here). It is a plain view that remembers its settings; it draws no frames.
package realtimekit.org.webrtc

import android.content.Context
import android.util.AttributeSet
import android.view.View

class SurfaceViewRenderer @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : View(context, attrs), VideoSink {
    private var scalingType = RendererCommon.ScalingType.SCALE_ASPECT_FIT
    private var initialized = false
    private var zOrderMediaOverlay = false

    fun init(sharedContext: EglBase.Context?, rendererEvents: RendererCommon.RendererEvents?) {
        initialized = true
    }

    fun setScalingType(scalingType: RendererCommon.ScalingType) {
        this.scalingType = scalingType
    }

    fun setZOrderMediaOverlay(isMediaOverlay: Boolean) {
        zOrderMediaOverlay = isMediaOverlay
    }

    fun release() {
        initialized = false
    }
}
