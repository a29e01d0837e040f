package us.zoom.proguard

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** A horizontal gap of space dp, as between the items of a row. */
@Composable
fun PrismSpacer(space: Float, modifier: Modifier = Modifier) {
    Spacer(modifier = modifier.width(space.dp))
}

@Composable
fun PrismHorizontalSpacer(width: Float, modifier: Modifier = Modifier) {
    Spacer(modifier = modifier.width(width.dp))
}

/** A vertical gap of space dp, as between the items of a column. */
@Composable
fun PrismVerticalSpacer(space: Float, modifier: Modifier = Modifier) {
    Spacer(modifier = modifier.height(space.dp))
}
