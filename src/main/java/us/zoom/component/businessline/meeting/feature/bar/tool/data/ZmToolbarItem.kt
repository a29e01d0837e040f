/*
 * Holds the fixed description of one toolbar entry: its tag, icon and name resources, badge and
 * enabled flags, click action and optional menu.
 */
package us.zoom.component.businessline.meeting.feature.bar.tool.data

import us.zoom.proguard.ToolbarMenu

data class ZmToolbarItem(
    val tag: String = "",
    val iconId: Int = 0,
    val nameId: Int = 0,
    val nameString: String = "",
    val showRedDot: Boolean = false,
    val enabled: Boolean = false,
    val extraAccText: String? = null,
    val onClick: () -> Unit = {},
    val menu: ToolbarMenu? = null,
)
