package us.zoom.proguard

import us.zoom.meeting.inperson.data.ZmToolbarBtnItem

/** What the in-person meeting's bottom bar shows. */
sealed class BottomControlbarItem {
    /** The centred main button and the smaller one at the end. */
    class DefaultBottomItem(val visible: Boolean, val first: ZmToolbarBtnItem, val second: ZmToolbarBtnItem) : BottomControlbarItem()
}
