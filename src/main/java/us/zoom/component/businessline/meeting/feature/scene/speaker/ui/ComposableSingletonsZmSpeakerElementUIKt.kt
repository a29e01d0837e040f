package us.zoom.component.businessline.meeting.feature.scene.speaker.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import us.zoom.videomeetings.R

// Sample content showing two turn-page buttons on a black strip
internal val turnPageButtonsSample: @Composable () -> Unit = {
    Row(
        modifier = Modifier
            .height(100.dp)
            .background(Color.Black)
    ) {
        // Leaving out enabled makes this button use the parameter's default.
        TurnPageButton(
            nameId = R.string.zm_ax_polling_btn_prev_307501,
            iconId = R.drawable.icon_stripe_turn_left,
        ) {
        }
        // Passing enabled = false shows the disabled state beside the first button, with the same
        // icon and description.
        TurnPageButton(
            enabled = false,
            nameId = R.string.zm_ax_polling_btn_prev_307501,
            iconId = R.drawable.icon_stripe_turn_left,
        ) {
        }
    }
}
