/*
 * Checks what ZMPrismTheme provides to its content for two flavors. PrismTheme.colors and
 * MaterialTheme's surface color are captured inside the composed lambdas and asserted only after
 * composition has run. The dark flavor must hand out the DarkPrismColors instance itself and map
 * its surfaceColor into Material's color scheme. The default flavor must resolve to the light
 * palette, because the system is in light mode.
 */
package us.zoom.prism

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.material3.MaterialTheme
import androidx.compose.ui.graphics.Color
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import android.os.Looper
import us.zoom.prism.compose.theme.ZMPrismTheme
import us.zoom.prism.compose.theme.ZMPrismThemeFlavor
import us.zoom.proguard.DarkPrismColors
import us.zoom.proguard.LightPrismColors
import us.zoom.proguard.PrismColors
import us.zoom.proguard.PrismTheme

@RunWith(RobolectricTestRunner::class)
class ZMPrismThemeTest {
    @Test
    fun flavorProvidesItsPaletteAndSurfaceToMaterialTheme() {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        // Captured from inside composition; these stay null or Unspecified if the content never
        // runs.
        var dark: PrismColors? = null
        var darkSurface = Color.Unspecified
        var byDefault: PrismColors? = null
        activity.setContent {
            ZMPrismTheme(ZMPrismThemeFlavor.DarkFlavor) {
                dark = PrismTheme.colors
                darkSurface = MaterialTheme.colorScheme.surface
            }
            // The system is in light mode, so the default flavor resolves to the light palette.
            ZMPrismTheme(ZMPrismThemeFlavor.DefaultFlavor) {
                byDefault = PrismTheme.colors
            }
        }
        // Idling the main looper makes sure the content has composed before the captured values
        // are read.
        shadowOf(Looper.getMainLooper()).idle()

        // assertSame requires the very palette object returned by get, not an equal copy.
        assertSame(DarkPrismColors.get(), dark)
        assertEquals(DarkPrismColors.get().surfaceColor, darkSurface)
        assertSame(LightPrismColors.get(), byDefault)
    }
}
