package app.uikit

import app.participant.RealtimeKitMeeting
import uikit.UiKitManager

/**
 * Where the host activity puts the UI kit of the running meeting before the UI kit's screens,
 * sheets and view models read it. Building a [UiKitManager] sets it.
 */
object ChatRegistry {
    lateinit var uiKitManager: UiKitManager

    val meeting: RealtimeKitMeeting get() = uiKitManager.meeting
}
