/*
 * Shows one participant's video by inflating a layout that holds a SurfaceViewRenderer and
 * attaching that renderer as a sink to a track the participant exposes. setup stores the
 * participant, room client and screen-share flag, then sets scaling and initializes the renderer
 * on the shared EGL context. renderVideo attaches the sink to the track chosen by getVideoTrack
 * and shows the renderer, and detachVideo removes the sink. With no track, both calls hide the
 * renderer. Every layout change runs detach then render, and release drops the sink and frees the
 * renderer.
 */
package com.mireto.realtimekit.platform

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import app.meeting4.VideoScaleType
import app.participant.Participant
import app.participant.R
import app.participant2.LocalParticipant
import controller.RoomClient
import media.LocalTrack
import media.RealtimeKitHolder
import observability.MeetingLogger
import realtimekit.org.webrtc.RendererCommon
import realtimekit.org.webrtc.SurfaceViewRenderer
import realtimekit.org.webrtc.VideoSink

class VideoView : LinearLayout {
    internal constructor(context: Context) : super(context) {
        initViews(context)
    }

    internal constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initViews(context)
    }

    internal constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        initViews(context)
    }

    private var videoRenderer: SurfaceViewRenderer? = null

    private var controllerContainer: RoomClient? = null

    private var screenShare: Boolean = false

    private var participant: Participant? = null

    /**
     * Scaling is set before init, and any exception from init is logged instead of thrown, so
     * setup still returns.
     */
    private fun applyScaleType(videoScaleType: VideoScaleType) {
        videoRenderer?.setScalingType(toScalingType(videoScaleType))
        try {
            videoRenderer?.init(
                RealtimeKitHolder.eglBase.eglBaseContext,
                null
            )
        } catch (e: Exception) {
            MeetingLogger.errorWithCause("VideoView::activate::error", e)
        }
    }

    /**
     * runCatching discards any failure from the track, so attaching is best-effort and never
     * reaches the caller's try block.
     */
    private fun addVideoSink(track: LocalTrack, sink: VideoSink) {
        runCatching { track.addSink(sink) }
    }

    private fun initViews(context: Context) {
        inflate(context, R.layout.view_video, this)
        videoRenderer =
            findViewById(R.id.video_renderer)
        // Detaching before rendering on each layout pass keeps a single sink on whichever track
        // getVideoTrack picks now. Before setup, participant is null, so both calls just hide the
        // renderer.
        addOnLayoutChangeListener { view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
            detachVideo()
            renderVideo()
        }
    }

    /**
     * Like addVideoSink, failures from the track are discarded.
     */
    private fun removeVideoSink(track: LocalTrack, sink: VideoSink) {
        runCatching { track.removeSink(sink) }
    }

    /**
     * In screen-share mode, screenShareTrack wins. Otherwise videoTrack counts only while the camera is
     * on: a remote peer reports its camera through isScreenShareEnabled, the local participant through
     * isVideoEnabled. Null hides the renderer.
     */
    private fun getVideoTrack(): LocalTrack? {
        // With screenShare true but no screenShareTrack, selection falls through to the camera
        // rules below.
        if (screenShare && participant?.screenShareTrack != null) {
            return participant?.screenShareTrack!!
        }
        // cameraOn is null when participant is null, which is why the check below compares with
        // true.
        val cameraOn = if (participant is LocalParticipant) participant?.isVideoEnabled() else participant?.isScreenShareEnabled()
        if (cameraOn == true && participant?.videoTrack != null) {
            return participant?.videoTrack
        }
        return null
    }

    /**
     * Both non-null assertions require that initViews found the renderer view.
     */
    internal fun release() {
        // Remove video sink from the video track.
        getVideoTrack()?.let {
            removeVideoSink(it, videoRenderer!!)
        }
        // Release the video renderer.
        videoRenderer!!.release()
    }

    /**
     * Visibility follows only whether a track exists: VISIBLE with a sink attached, GONE with
     * none.
     */
    internal fun renderVideo() {
        try {
            getVideoTrack()?.let {
                videoRenderer?.visibility = View.VISIBLE
                // Add video sink to the video track.
                addVideoSink(it, videoRenderer!!)
            } ?: run {
                videoRenderer?.visibility = View.GONE
            }
        } catch (e: Exception) {
            MeetingLogger.errorWithCause("VideoView::renderVideo::error", e)
        }
    }

    /**
     * Visibility is set the same way renderVideo sets it, so a detach followed by a render leaves
     * it unchanged. Errors are printed here, not sent to MeetingLogger.
     */
    internal fun detachVideo() {
        try {
            getVideoTrack()?.let {
                videoRenderer?.visibility = View.VISIBLE
                // Remove video sink from the video track.
                removeVideoSink(it, videoRenderer!!)
            } ?: run {
                videoRenderer?.visibility = View.GONE
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun setZOrderMediaOverlay(zOrderMediaOverlayAboveSubviews: Boolean) {
        videoRenderer?.setZOrderMediaOverlay(zOrderMediaOverlayAboveSubviews)
    }

    /**
     * Only stores state and applies scaling. Frames start with the next renderVideo call or layout
     * change.
     */
    internal fun setup(
        controllerContainer: RoomClient,
        rtkMeetingParticipant: Participant,
        screenShare: Boolean,
        videoScaleType: VideoScaleType,
    ) {
        this.participant = rtkMeetingParticipant
        this.controllerContainer = controllerContainer
        this.screenShare = screenShare
        applyScaleType(videoScaleType)
    }

    private companion object ScalingMapper {
        /**
         * The when is exhaustive over both VideoScaleType values and maps each to the same-named
         * renderer scaling type.
         */
        private fun toScalingType(e: VideoScaleType) = when (e) {
            VideoScaleType.SCALE_ASPECT_FIT -> RendererCommon.ScalingType.SCALE_ASPECT_FIT
            VideoScaleType.SCALE_ASPECT_FILL -> RendererCommon.ScalingType.SCALE_ASPECT_FILL
        }
    }
}
