package us.zoom.proguard

import us.zoom.meeting.inperson.data.ZmToolbarBtnItem

/** What the in-person meeting's bottom bar shows. */
sealed class BottomControlbarItem {
    /** The centred main button and the smaller one at the end. */
    class DefaultBottomItem(val visible: Boolean, val first: ZmToolbarBtnItem, val second: ZmToolbarBtnItem) : BottomControlbarItem()

    /** The small bar of a small window: the meeting's title and one button. */
    class MiniItem(val title: String, val button: ZmToolbarBtnItem) : BottomControlbarItem()

    /** The recording's own controls. */
    class RecordingItem(val recordingData: RecordingControlItem) : BottomControlbarItem()

    /** No bar, as once the meeting has ended. */
    object EmptyItem : BottomControlbarItem()
}
