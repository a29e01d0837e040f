/*
 * Supplies a shared no-op lambda; invoking it has no effect.
 */
package us.zoom.meeting.inperson.page

internal val ShowLoadingUINoop: () -> Unit = {}
