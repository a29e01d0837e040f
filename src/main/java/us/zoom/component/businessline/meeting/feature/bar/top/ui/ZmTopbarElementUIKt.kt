/*
 * Draws a floating top bar in Compose, with icon buttons on the left, a clickable title in the
 * middle and more icon buttons on the right. FloatingTopBar takes ZmTopbarItem lists and passes
 * each item's fields to TopbarButton, and it passes the title resources and click handler to
 * TitleButton. Each button can compose an optional TopbarMenu next to itself. The preview
 * functions show these pieces in the Prism theme's default flavor.
 */
package us.zoom.component.businessline.meeting.feature.bar.top.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import us.zoom.component.businessline.meeting.feature.bar.top.data.ZmTopbarItem
import us.zoom.prism.compose.theme.ZMPrismTheme
import us.zoom.prism.compose.theme.ZMPrismThemeFlavor
import us.zoom.proguard.PrismTheme
import us.zoom.proguard.TopbarMenu

@Composable
fun FloatingTopBar(
    modifier: Modifier = Modifier,
    titleId: Int,
    titleIconId: Int? = null,
    onClickTitle: () -> Unit,
    itemsStart: List<ZmTopbarItem>? = null,
    itemsEnd: List<ZmTopbarItem>? = null,
) {
    // The ARGB color 0xBF000000 is black with alpha 0xBF (191 of 255), so the backdrop is about
    // 75% opaque and content behind it shows through faintly.
    Row(
        modifier
            .background(
                color = Color(0xBF000000),
                shape = RectangleShape
            ),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Both side rows have weight 1f, so they split the width the title leaves over equally. On
        // a 360dp bar with a 120dp title, each side gets 120dp and the title stays centered
        // whatever the item counts.
        Row(
            modifier = Modifier.weight(1f),
            horizontalArrangement = Arrangement.Start
        ) {
            // A null list draws no buttons, but the weighted row still takes its share of the
            // width, so the title does not move.
            itemsStart?.let {
                itemsStart.forEach { item ->
                    TopbarButton(
                        vectorIconId = item.vectorIconId,
                        onClick = item.onClick,
                        enabled = item.enabled,
                        axText = item.axText,
                        menu = item.menu,
                    )
                }
            }
        }
        // The title has no weight, so it is measured at its own size before the two weighted side
        // rows share the rest.
        TitleButton(
            iconId = titleIconId,
            textId = titleId,
            onClick = onClickTitle,
        )

        Row(
            modifier = Modifier.weight(1f),
            horizontalArrangement = Arrangement.End
        ) {
            itemsEnd?.let {
                itemsEnd.forEach { item ->
                    TopbarButton(
                        vectorIconId = item.vectorIconId,
                        onClick = item.onClick,
                        enabled = item.enabled,
                        axText = item.axText,
                        menu = item.menu,
                    )
                }
            }
        }
    }
}

/**
 * Defaults to disabled with no menu; the caller must pass a real vector resource id, since the
 * icon is always loaded from vectorIconId.
 */
@Composable
internal fun TopbarButton(
    vectorIconId: Int = 0,
    onClick: () -> Unit = {},
    enabled: Boolean = false,
    axText: String? = null,
    menu: TopbarMenu? = null,
) {
    Box {
        IconButton(
            modifier = Modifier.size(40.dp),
            onClick = onClick,
            enabled = enabled
        ) {
            // When disabled the icon is drawn at 0.38 alpha, so enabled and disabled buttons look
            // different.
            Icon(
                modifier = Modifier
                    .size(20.dp)
                    .alpha(if (enabled) 1f else 0.38f),
                imageVector = ImageVector.vectorResource(vectorIconId),
                contentDescription = axText ?: "",
                tint = Color.White,
            )
        }
        // The menu is composed inside the same Box as the IconButton, so it is layered with the
        // button and not placed elsewhere in the bar.
        if (menu != null) {
            menu.MainPage()
        }
    }
}

/**
 * Shows a sample full top bar in the Prism theme's default flavor.
 */
@Preview
@Composable
fun PreviewTopBar() {
    ZMPrismTheme(ZMPrismThemeFlavor.DefaultFlavor) {
        ComposableSingletonsZmTopbarElementUIKt.`lambda-3`()
    }
}

@Composable
internal fun TitleButton(
    modifier: Modifier = Modifier,
    iconId: Int?,
    textId: Int,
    axText: String? = null,
    onClick: () -> Unit,
) {
    // When axText is null the visible title string also serves as the accessibility label.
    val text = stringResource(id = textId)
    val contentDescription = axText ?: text
    // Semantics merge the row's children under one description, and clickable is applied to the
    // whole row, so icon, text and arrow form a single tappable target.
    Row(
        modifier
            .semantics(mergeDescendants = true) { this.contentDescription = contentDescription }
            .clickable(
                onClick = onClick
            ),

        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        if (iconId != null) {
            Image(
                modifier = Modifier.size(24.dp),
                painter = painterResource(iconId),
                contentDescription = "",
                contentScale = ContentScale.Fit
            )
            Spacer(modifier = Modifier.width(8.dp))
        }
        // The text clears its own semantics so screen readers don't read the title twice on top of
        // the merged row description.
        Text(
            modifier = Modifier.clearAndSetSemantics {  },
            text = text,
            color = PrismTheme.colors.txtDialogPrimary,
            fontSize = 16.sp,
            fontWeight = FontWeight.SemiBold,
            textAlign = TextAlign.Center,
            lineHeight = 24.sp
        )
        Spacer(modifier = Modifier.width(8.dp))
        // The down arrow has an empty description and is only decoration.
        Icon(
            modifier = Modifier.size(16.dp),
            imageVector = Icons.Default.KeyboardArrowDown,
            contentDescription = "",
            tint = Color.White
        )
    }
}

/**
 * Shows a sample title button in the default Prism flavor.
 */
@Preview
@Composable
fun PreviewTitleButton() {
    ZMPrismTheme(ZMPrismThemeFlavor.DefaultFlavor) {
        ComposableSingletonsZmTopbarElementUIKt.`lambda-1`()
    }
}

/**
 * Shows a sample single top bar button in the default Prism flavor.
 */
@Preview
@Composable
fun PreviewTopbarButton() {
    ZMPrismTheme(ZMPrismThemeFlavor.DefaultFlavor) {
        ComposableSingletonsZmTopbarElementUIKt.`lambda-2`()
    }
}
