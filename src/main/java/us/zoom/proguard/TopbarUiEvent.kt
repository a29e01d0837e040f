package us.zoom.proguard

sealed class TopbarUiEvent {
    /** The meeting is over for this user: the meeting window closes. */
    object Close : TopbarUiEvent()
}
