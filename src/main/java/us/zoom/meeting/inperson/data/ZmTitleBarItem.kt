package us.zoom.meeting.inperson.data

/** The in-person meeting's title bar: its title and what back and more do. */
class ZmTitleBarItem(val title: String, val onBackClicked: () -> Unit, val onMoreClicked: () -> Unit)

/** One status icon under the title bar (recording, AI companion …). */
class ZmStatusBarItem(val iconRes: Int, val descriptionRes: Int, val onClick: () -> Unit)

/** One button of the bottom control bar. */
class ZmToolbarBtnItem(
    val iconResId: Int,
    val textResId: Int,
    val isEnabled: Boolean,
    val contentDescriptionResId: Int,
    val onClick: () -> Unit,
)
