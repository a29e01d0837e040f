/*
 * Holds three fixed composable lambdas that each place top-bar elements on the same solid
 * background colour. They use resource ids for icons and text, and every click handler is empty,
 * so nothing they render changes any state. Each lambda is a val on one object, so each instance
 * is created once and reused by whoever invokes it, and no call order is needed between them.
 */
package us.zoom.component.businessline.meeting.feature.bar.top.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import us.zoom.component.businessline.meeting.feature.bar.top.data.ZmTopbarItem
import us.zoom.videomeetings.R

object ComposableSingletonsZmTopbarElementUIKt {

    /**
     * Shows a single TitleButton with the encryption icon and the app name string; its onClick is
     * empty, so tapping it does nothing.
     */
    val `lambda-1`: @Composable () -> Unit = {
        Box(
            modifier = Modifier
                .background(color = Color(0xFF1C1C1E))
        ) {
            TitleButton(
                onClick = {},
                iconId = R.drawable.icon_topbar_encryption_gcm,
                textId = R.string.zm_app_name,
            )
        }
    }

    /**
     * Lays two TopbarButtons side by side in a Row, and both pass an empty string as axText.
     */
    val `lambda-2`: @Composable () -> Unit = {
        Row(
            modifier = Modifier.background(color = Color(0xFF1C1C1E)),
        ) {
            TopbarButton(
                enabled = true,
                vectorIconId = R.drawable.icon_topbar_switch_camera,
                onClick = { },
                axText = "",
            )

            // Same icon and arguments as the button above except enabled, so the pair shows only
            // how the enabled state changes the look.
            TopbarButton(
                enabled = false,
                vectorIconId = R.drawable.icon_topbar_switch_camera,
                onClick = { },
                axText = "",
            )
        }
    }

    /**
     * fillMaxWidth followed by wrapContentHeight makes the background span the full width while
     * the height follows the bar's own content.
     */
    val `lambda-3`: @Composable () -> Unit = {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .wrapContentHeight()
                .background(color = Color(0xFF1C1C1E))
        ) {
            // Supplies one start item and three end items, all enabled with empty handlers, next
            // to the title text and title icon ids; both item lists are ArrayLists built inline on
            // each composition.
            FloatingTopBar(
                modifier = Modifier.fillMaxWidth(),
                onClickTitle = { },
                itemsStart = arrayListOf(
                    ZmTopbarItem(
                        vectorIconId = R.drawable.icon_topbar_back,
                        onClick = { },
                        enabled = true,
                    )
                ),
                titleId = R.string.zm_app_name,
                titleIconId = R.drawable.icon_topbar_encryption_gcm,
                itemsEnd = arrayListOf(
                    ZmTopbarItem(
                        vectorIconId = R.drawable.icon_topbar_sound_speaker,
                        onClick = { },
                        enabled = true,
                    ),
                    ZmTopbarItem(
                        vectorIconId = R.drawable.icon_topbar_switch_camera,
                        onClick = { },
                        enabled = true,
                    ),
                    ZmTopbarItem(
                        vectorIconId = R.drawable.icon_topbar_layout_gallery,
                        onClick = { },
                        enabled = true,
                    ),
                ),
            )
        }
    }
}
