/*
 * Builds a RealtimeKitMeeting for an Activity by passing the Activity, the factory's scale type,
 * an EGL base and an optional video processor to a platform utilities provider.
 */
package app.participant

import android.app.Activity
import app.meeting4.VideoScaleType
import app.realtime.PlatformUtilsProvider2
import realtimekit.org.webrtc.EglBase
import realtimekit.org.webrtc.VideoProcessor

object RealtimeKitMeetingFactory {
    private var videoProcessor: VideoProcessor? = null
    private var eglBase: EglBase? = null
    private var videoScaleType: VideoScaleType = VideoScaleType.SCALE_ASPECT_FIT

    /**
     * When eglBase is null, each call creates a fresh EglBase for the new client.
     */
    fun createClient(activity: Activity) =
        RealtimeKitMeeting(
            PlatformUtilsProvider2(
                activity,
                videoScaleType,
                eglBase ?: EglBase.create(), videoProcessor
            )
        )
}
