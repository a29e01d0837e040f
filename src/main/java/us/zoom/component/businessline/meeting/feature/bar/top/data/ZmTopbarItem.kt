/*
 * Holds the tag, click callback, drawable icon, enabled flag, text and optional menu for one top
 * bar entry.
 */
package us.zoom.component.businessline.meeting.feature.bar.top.data

import androidx.annotation.DrawableRes
import us.zoom.proguard.TopbarMenu

data class ZmTopbarItem(
    val tag: String = "",
    val onClick: () -> Unit = {},
    @DrawableRes val vectorIconId: Int = 0,
    val enabled: Boolean = false,
    val axText: String? = null,
    val menu: TopbarMenu? = null,
)
