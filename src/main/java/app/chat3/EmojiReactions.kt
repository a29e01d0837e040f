/*
 * Builds a chat reaction UI in Jetpack Compose: a picker of fixed emojis on a speech-bubble
 * background, and a row of reactions that float upward and fade. EmojiPicker reports taps through
 * onEmojiSelected and its measured size through onSizeChanged, and draws its bubble with
 * bubbleShape, which traces the outline in buildBubblePath. EmojiReactionRow stacks one
 * EmojiReactionItem per EmojiReaction, and each item animates once before handing its reaction
 * back through onAnimationEnd.
 */
package app.chat3

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.GenericShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch

/**
 * Over 2000 ms the glyph rises 300 dp and fades to transparent, then reports completion once; the
 * remembered Animatables keep their progress across the per-frame recompositions.
 */
@Composable
fun EmojiReactionItem(emojiReaction: EmojiReaction, onAnimationEnd: (EmojiReaction) -> Unit) {
    val tweenSpec = tween<Float>(durationMillis = 2000, easing = FastOutSlowInEasing)
    val riseAnimatable = remember { Animatable(0f) }
    val fadeAnimatable = remember { Animatable(1f) }

    // Launch the animations when composed
    LaunchedEffect(Unit) {
        // Rise and fade run as sibling coroutines, so they advance together with the same easing;
        // joining them in turn still returns only after both finish.
        val riseJob = launch { riseAnimatable.animateTo(-300f, tweenSpec) }
        val fadeJob = launch { fadeAnimatable.animateTo(0f, tweenSpec) }

        // Wait for both animations to complete
        riseJob.join()
        // If the item leaves composition first, the effect is cancelled, join throws, and
        // onAnimationEnd is never called for this reaction.
        fadeJob.join()

        // Animations completed, call the onAnimationEnd callback
        onAnimationEnd(emojiReaction)
    }

    // startX is in pixels and is converted with the current density, while the rise value is used
    // directly as dp; a value of -150 places the glyph 150 dp above its start.
    Text(
        emojiReaction.emoji,
        modifier =
            Modifier.offset(
                    x = with(LocalDensity.current) { emojiReaction.startX.toDp() },
                    y = riseAnimatable.value.dp,
                )
                .alpha(fadeAnimatable.value),
        fontSize = 30.sp,
    )
}

/**
 * GenericShape rebuilds the path from the laid-out size whenever an outline is requested, so one
 * instance fits any bubble size; all four parameters are in pixels.
 */
fun bubbleShape(
    tailWidth: Float,
    tailHeight: Float,
    cornerRadius: Float,
    tailPositionRatio: Float,
): Shape =
    GenericShape { size, _ ->
        buildBubblePath(cornerRadius, tailPositionRatio, tailWidth, tailHeight, size)
    }

// Rounded rectangle with a tail pointing down below its bottom edge
private fun Path.buildBubblePath(
    cornerRadius: Float,
    tailPositionRatio: Float,
    tailWidth: Float,
    tailHeight: Float,
    size: Size,
) {
    // The body stops tailHeight above the bottom, so the tail tip lands on size.height; width 200,
    // ratio 0.5 and tailWidth 10 give a base from x 95 to 105.
    val w = size.width
    val h = size.height - tailHeight
    val tailPos = w * tailPositionRatio
    val halfTail = tailWidth / 2f

    moveTo(0f, cornerRadius)
    arcTo(androidx.compose.ui.geometry.Rect(0f, 0f, cornerRadius * 2, cornerRadius * 2), 180f, 90f, false)
    lineTo(w - cornerRadius, 0f)
    arcTo(
        androidx.compose.ui.geometry.Rect(w - cornerRadius * 2, 0f, w, cornerRadius * 2),
        -90f,
        90f,
        false,
    )
    lineTo(w, h - cornerRadius)
    arcTo(
        androidx.compose.ui.geometry.Rect(w - cornerRadius * 2, h - cornerRadius * 2, w, h),
        0f,
        90f,
        false,
    )
    // The tail is cut into the bottom edge while walking right to left: out to the base's right
    // end, down to the tip, then back up to the left end.
    lineTo(tailPos + halfTail, h)
    lineTo(tailPos, h + tailHeight)
    lineTo(tailPos - halfTail, h)
    lineTo(cornerRadius, h)
    arcTo(
        androidx.compose.ui.geometry.Rect(0f, h - cornerRadius * 2, cornerRadius * 2, h),
        90f,
        90f,
        false,
    )
    lineTo(0f, cornerRadius)
    close()
}

@Composable
fun EmojiPicker(
    onEmojiSelected: (String) -> Unit,
    onSizeChanged: (IntSize) -> Unit,
    tailPositionRatio: Float,
) {
    val emojis = listOf("\ud83d\udc4d", "\ud83d\udcaf", "\ud83c\udf89", "\ud83d\udc4f", "\u2764\ufe0f")
    val tailWidth: Dp = 10.dp
    val tailHeight: Dp = 6.dp
    val cornerRadius: Dp = 12.dp
    val density = LocalDensity.current
    val tailWidthPx = with(density) { tailWidth.toPx() }
    val tailHeightPx = with(density) { tailHeight.toPx() }
    val cornerRadiusPx = with(density) { cornerRadius.toPx() }
    val containerHeight = 48.dp
    // 48 dp of body plus the 6 dp tail gives 54 dp, which matches the h = size.height - tailHeight
    // split in buildBubblePath.
    val totalHeight = containerHeight + tailHeight

    Box(
        modifier =
            Modifier.onSizeChanged { onSizeChanged(it) }
                .wrapContentSize()
                .height(totalHeight),
    ) {
        // matchParentSize sizes the background to the Box without affecting its measurement; fill
        // and border get identical shapes, so the outline follows the filled edge.
        Box(
            modifier =
                Modifier.matchParentSize()
                    .background(
                        color = Color(0xFF292929),
                        shape =
                            bubbleShape(
                                tailWidth = tailWidthPx,
                                tailHeight = tailHeightPx,
                                cornerRadius = cornerRadiusPx,
                                tailPositionRatio = tailPositionRatio,
                            ),
                    )
                    .border(
                        width = 1.dp,
                        color = Color(0x1FFFFFFF),
                        shape =
                            bubbleShape(
                                tailWidth = tailWidthPx,
                                tailHeight = tailHeightPx,
                                cornerRadius = cornerRadiusPx,
                                tailPositionRatio = tailPositionRatio,
                            ),
                    )
        )
        // Pinned to the top at body height, the emojis center in the body rather than the tail,
        // and cornerRadius padding keeps them clear of the corners.
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
            modifier =
                Modifier.wrapContentWidth()
                    .height(containerHeight)
                    .padding(start = cornerRadius, end = cornerRadius)
                    .align(Alignment.TopStart),
        ) {
            emojis.forEach { emoji ->
                Text(
                    emoji,
                    modifier = Modifier.clickable { onEmojiSelected(emoji) },
                    fontSize = 24.sp,
                    color = Color.Unspecified,
                )
            }
        }
    }
}

@Composable
fun EmojiReactionRow(
    emojis: List<EmojiReaction>,
    onAnimationEnd: (EmojiReaction) -> Unit,
    modifier: Modifier = Modifier,
) {
    Box(modifier = modifier, contentAlignment = Alignment.BottomStart) {
        emojis.forEach { emojiReaction ->
            key(emojiReaction) {
                EmojiReactionItem(emojiReaction = emojiReaction, onAnimationEnd = onAnimationEnd)
            }
        }
    }
}
