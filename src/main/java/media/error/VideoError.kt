/*
 * Defines video failures as a sealed set with codes 2200 to 2203. Unlike AudioError, every case is
 * a class, so each failure is a new instance and is matched by type. Its toString output comes
 * from VideoErrorMapper.
 */
package media.error

import errors.ErrorInfo
import app.meeting.config.MeetingType

/**
 * Errors related to video sharing operations.
 */
sealed class VideoError constructor(override val code: Int, override val message: String) : ErrorInfo {
    class CameraPermissionDenied : VideoError(2201, "Camera access is denied. Please request permission to use the camera."), ErrorInfo
    /**
     * A null details keeps the generic retry text; otherwise the caller's string becomes the whole
     * message under code 2202.
     */
    class VideoOperationFailed constructor(details: String? = null) : VideoError(2202, if (details != null) details else "Video operation failed. Please try again. If the issue persists, contact support."), ErrorInfo
    class VideoSharePermissionDenied : VideoError(2200, "User does not have permission to share video in the meeting."), ErrorInfo
    /**
     * The message is built from the meeting type by VideoErrorMapper during construction.
     */
    class UnsupportedVideoMeetingType constructor(meetingType: MeetingType) : VideoError(2203, VideoErrorMapper.unsupportedMeetingMessage(meetingType)), ErrorInfo
    override fun toString(): String {
        return VideoErrorMapper.format(this);
    }

}
