/*
 * Wraps content in a theme that turns a flavor into a colour set. It provides that set through a
 * composition local and also feeds its surface colours into MaterialTheme. The default flavor is
 * first resolved to dark or light from the system setting.
 */
package us.zoom.prism.compose.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf
import us.zoom.proguard.PrismColors

/**
 * Readers outside any provider get a plain PrismColors().
 */
public val LocalZMPrismColors: ProvidableCompositionLocal<PrismColors> = staticCompositionLocalOf { PrismColors() }

@Composable
public fun ZMPrismTheme(
    flavor: ZMPrismThemeFlavor = ZMPrismThemeFlavor.LightFlavor,
    content: @Composable () -> Unit
) {
    // DefaultFlavor becomes Dark or Light here, so its own colors() is not used by this function.
    val realFlavor = when (flavor) {
        ZMPrismThemeFlavor.DefaultFlavor -> if (isSystemInDarkTheme()) {
            ZMPrismThemeFlavor.DarkFlavor
        } else {
            ZMPrismThemeFlavor.LightFlavor
        }

        else -> flavor
    }
    CompositionLocalProvider(
        LocalZMPrismColors provides realFlavor.colors()
    ) {
        // This copies the surrounding colour scheme and replaces only surface and onSurface.
        MaterialTheme(
            colorScheme = MaterialTheme.colorScheme.copy(
                surface = realFlavor.colors().surfaceColor,
                onSurface = realFlavor.colors().onSurfaceColor
            ),
            content = content
        )
    }
}
