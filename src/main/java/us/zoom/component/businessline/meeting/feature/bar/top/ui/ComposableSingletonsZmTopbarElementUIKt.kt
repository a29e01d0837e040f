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

/**
 * Each lambda is a fixed composable value that takes no input and shows one top bar element on the
 * same dark backdrop.
 */
object ComposableSingletonsZmTopbarElementUIKt {

    val `lambda-1`: @Composable () -> Unit = {
        Box(
            modifier = Modifier
                .background(color = Color(0xFF1C1C1E))
        ) {
            // onClick does nothing; this only renders the title with its icon.
            TitleButton2(
                onClick = {},
                resVectorIconId = R.drawable.icon_topbar_encryption_gcm,
                resTitleId = R.string.zm_app_name,
            )
        }
    }

    val `lambda-2`: @Composable () -> Unit = {
        Row(
            modifier = Modifier.background(color = Color(0xFF1C1C1E)),
        ) {
            TopbarButton2(
                selected = true,
                resVectorIconId = R.drawable.icon_topbar_switch_camera,
                onClick = { },
                contentDescription = "",
            )

            // Same icon and arguments as the button above except selected, so the pair shows only
            // how the selected state changes the look.
            TopbarButton2(
                selected = false,
                resVectorIconId = R.drawable.icon_topbar_switch_camera,
                onClick = { },
                contentDescription = "",
            )
        }
    }

    val `lambda-3`: @Composable () -> Unit = {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .wrapContentHeight()
                .background(color = Color(0xFF1C1C1E))
        ) {
            // One left item and three right items, all enabled with no-op clicks, so both button
            // groups and the title with its icon render together.
            FloatingTopBar(
                modifier = Modifier.fillMaxWidth(),
                onClick = { },
                leftButtons = arrayListOf(
                    ZmTopbarItem(
                        vectorIconId = R.drawable.icon_topbar_back,
                        onClick = { },
                        enabled = true,
                    )
                ),
                resTitleId = R.string.zm_app_name,
                resVectorIconId = R.drawable.icon_topbar_encryption_gcm,
                rightButtons = arrayListOf(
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
