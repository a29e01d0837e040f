package us.zoom.proguard

sealed class ZmToolbarEvent {
    /** The meeting is over for this user: the toolbar's page tree closes. */
    object ClosePage : ZmToolbarEvent()
}
