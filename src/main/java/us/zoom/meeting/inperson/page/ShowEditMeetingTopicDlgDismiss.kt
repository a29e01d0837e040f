/*
 * Supplies a no-op lambda, so calling it changes no state.
 */
package us.zoom.meeting.inperson.page

internal val ShowEditMeetingTopicDlgDismiss: () -> Unit = {}
