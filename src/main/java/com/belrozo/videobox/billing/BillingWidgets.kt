/*
 * Small Compose building blocks for the billing screens: a theme, thin wrappers over Material's
 * icon and progress indicator, a layered image, a toast row and a plan button. Each takes its
 * state as parameters and reports taps through callbacks, keeping no state of its own.
 */
package com.belrozo.videobox.billing

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource

/** The billing screens' Material 3 theme, following the system's dark setting. */
@Composable
fun Theme(content: @Composable () -> Unit) {
    // Uses Material 3's default dark or light scheme, with no custom colors.
    MaterialTheme(colorScheme = if (isSystemInDarkTheme()) darkColorScheme() else lightColorScheme(), content = content)
}

@Composable
fun ZMosaicIcon(imageVector: ImageVector, contentDescription: String?, tintColor: Color) {
    Icon(imageVector = imageVector, contentDescription = contentDescription, tint = tintColor)
}

/** Draws mPainter over backImg, both scaled the same way. */
@Composable
fun ZMosaicImage(alignment: Alignment, mPainter: Painter, backImg: Painter, contentScale: ContentScale, modifier: Modifier) {
    Box(modifier) {
        // Drawn first, so it sits underneath; both images fill the box's width and share alignment
        // and scale, so they line up.
        Image(backImg, null, Modifier.fillMaxWidth(), alignment, contentScale)
        Image(mPainter, null, Modifier.fillMaxWidth(), alignment, contentScale)
    }
}

@Composable
fun ZMosaicIndefiniteProgressIndicator(color: Color, modifier: Modifier) {
    CircularProgressIndicator(modifier = modifier, color = color)
}

/** The toast text (-1 for none); a tap asks for the products again unless they are loading. */
@Composable
fun ToastRow(isToastVisible: Boolean, isProductLoading: Boolean, showToastText: Int, onCallApi: () -> Unit) {
    // The row takes taps only while the toast shows and no load runs, so a tap during loading
    // cannot start a second request.
    Row(Modifier.clickable(enabled = isToastVisible && !isProductLoading, onClick = onCallApi)) {
        // The spinner takes precedence over the text; with no load running and a text of -1, the
        // row is empty.
        if (isProductLoading) CircularProgressIndicator()
        else if (showToastText != -1) Text(stringResource(showToastText))
    }
}

/** A plan button: title and price, and the subscription period once the plan is bought. */
@Composable
fun SelectableSubscriptionButton(
    title: String,
    wasPurchased: Boolean,
    enabled: Boolean,
    price: String,
    startDate: String,
    expireDate: String,
    modifier: Modifier,
    onClick: () -> Unit
) {
    // A disabled button is drawn at half opacity; a bought plan keeps full opacity if enabled but
    // ignores taps, so it cannot be bought again from here.
    Column(modifier.alpha(if (enabled) 1f else 0.5f).clickable(enabled = enabled && !wasPurchased, onClick = onClick)) {
        Text(title)
        Text(price)
        if (wasPurchased) Text("$startDate - $expireDate")
    }
}
