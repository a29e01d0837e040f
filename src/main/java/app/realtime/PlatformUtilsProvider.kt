/*
 * Groups the platform-specific helpers a meeting is built with. The room client is handed over
 * through initialize and is exposed as controllerContainer.
 */
package app.realtime

import app.meeting4.VideoScaleType
import controller.RoomClient
import realtimekit.org.webrtc.EglBase
import realtimekit.org.webrtc.VideoProcessor

/**
 * The platform helpers a meeting is built with (PlatformUtilsProvider2 on Android).
 */
interface PlatformUtilsProvider {
    val videoScaleType: VideoScaleType
    val eglBase: EglBase
    /**
     * Nullable, so video may run with no processor.
     */
    val videoProcessor: VideoProcessor?
    val videoUtils: VideoUtils
    val controllerContainer: RoomClient
    val mediaUtils: MediaHandler
    val platformUtils: Platform
    val platformPermissionsUtils: PermissionsHandler

    fun createWebViewController(): WebViewController

    fun initialize(controllerContainer: RoomClient)
}
