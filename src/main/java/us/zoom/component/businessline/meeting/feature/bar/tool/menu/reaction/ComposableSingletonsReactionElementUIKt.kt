/*
 * Holds three composable lambdas. Each one lays out a fixed set of reaction controls on a black
 * background, and every click callback is an empty lambda, so pressing a control does nothing. The
 * lambdas share no state with one another. The only outside values they read are resource ids and
 * heartBrush. Each lambda can be invoked on its own from any composable scope, in any order.
 */
package us.zoom.component.businessline.meeting.feature.bar.tool.menu.reaction

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import us.zoom.videomeetings.R

/**
 * Static composable content showing the reaction buttons and panels with no-op click handlers.
 */
object ComposableSingletonsReactionElementUIKt {

    /**
     * Shows the same heart button twice, so the default state and the enabled = false state sit
     * side by side.
     */
    val reactionElementLambda1: @Composable () -> Unit = {
        Row(
            modifier = Modifier.background(Color.Black)
        ) {
            // All five buttons in this object reuse zm_btn_unmute as their content description,
            // whatever icon they draw.
            EmojiButton(
                emojiId = R.drawable.reaction_2764,
                contentDescText = R.string.zm_btn_unmute,
                defaultEnableClick = {},
                brush = heartBrush
            )
            // Keeps the two buttons 8 dp apart. Without this spacer the Row would place them edge
            // to edge.
            Spacer(modifier = Modifier.width(8.dp))
            EmojiButton(
                emojiId = R.drawable.reaction_2764,
                contentDescText = R.string.zm_btn_unmute,
                enabled = false,
                defaultEnableClick = {},
                brush = heartBrush
            )
        }
    }

    /**
     * Shows three NVF button states in one row: default, checked and disabled.
     */
    val reactionElementLambda2: @Composable () -> Unit = {
        Row(
            modifier = Modifier.background(Color.Black)
        ) {
            NVFButton(
                emojiId = R.drawable.reaction_yes,
                contentDescText = R.string.zm_btn_unmute,
                defaultEnableClick = {}
            )
            Spacer(modifier = Modifier.width(8.dp))
            // Uses the same yes icon as the first button and differs only by check = true.
            NVFButton(
                emojiId = R.drawable.reaction_yes,
                contentDescText = R.string.zm_btn_unmute,
                check = true,
                defaultEnableClick = {}
            )
            Spacer(modifier = Modifier.width(8.dp))
            NVFButton(
                emojiId = R.drawable.reaction_no,
                contentDescText = R.string.zm_btn_unmute,
                enabled = false,
                defaultEnableClick = {}
            )
        }
    }

    /**
     * Stacks four panels vertically with 10 dp between them, and feeds each one literal arguments
     * rather than live state.
     */
    val reactionElementLambda3: @Composable () -> Unit = {
        Column(
            modifier = Modifier.background(Color.Black)
        ) {
            // status is the literal 1 here and also for the two later panels that take a status,
            // so all three are drawn with the same value.
            DynamicEmojiPanel(
                status = 1,
                defaultEnableClick = {},
                onClickAccept = {},
                onClickEmoji = {},
                onClickHandupDown = {},
                onClickHandupUp = {},
                onClickMission = {}
            )
            Spacer(modifier = Modifier.height(10.dp))
            NormalEmojiPanel(
                isHandsUp = true,
                status = 1,
                onClickSkinTone = {},
                onClickEmoji = {},
                onClickEmojiAnimation = {},
                onClickBackground = {},
                onClickMission = {},
                onDismiss = {}
            )
            Spacer(modifier = Modifier.height(10.dp))
            NVFPanel(
                onClickYes = {},
                onClickNo = {},
                onClickEmoji = {},
                onClickEmojiAnimation = {},
                onClickBackground = {}
            )
            Spacer(modifier = Modifier.height(10.dp))
            // isHandsUp = true matches the value given to NormalEmojiPanel above, so both panels
            // show the same hand state.
            RaiseHandPanel(
                status = 1,
                isHandsUp = true,
                onRaiseHandClicked = {}
            )
        }
    }

}
