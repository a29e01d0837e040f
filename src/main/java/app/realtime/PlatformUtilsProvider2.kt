/*
 * Supplies the realtime client with Android helpers for media, video views, platform access,
 * permissions and plugin WebViews, all bound to one Activity. The helper properties are lateinit
 * and are set only by initialize, so reading any of them earlier throws
 * UninitializedPropertyAccessException.
 */
package app.realtime

import android.app.Activity
import app.meeting4.VideoScaleType
import controller.RoomClient
import realtimekit.org.webrtc.EglBase
import realtimekit.org.webrtc.VideoProcessor

class PlatformUtilsProvider2(
    private val activity: Activity,
    override val videoScaleType: VideoScaleType,
    override val eglBase: EglBase,
    override val videoProcessor: VideoProcessor?
) : PlatformUtilsProvider {

    override lateinit var videoUtils: VideoUtils
    private lateinit var _controllerContainer: RoomClient
    override val controllerContainer: RoomClient
        get() = _controllerContainer
    override lateinit var mediaUtils: MediaHandler
    override lateinit var platformUtils: Platform
    override lateinit var platformPermissionsUtils: PermissionsHandler

    /**
     * Needs initialize to have run first, because PluginWebView reads platformUtils.activity when
     * it is constructed.
     */
    override fun createWebViewController(): WebViewController = PluginWebView(this)

    override fun initialize(controllerContainer: RoomClient) {
        this._controllerContainer = controllerContainer
        mediaUtils = LocalMediaHandler(this)
        videoUtils = VideoViewManager(this)
        platformUtils = AndroidPlatform(activity)
        platformPermissionsUtils = PermissionsHelper(activity)
    }
}
