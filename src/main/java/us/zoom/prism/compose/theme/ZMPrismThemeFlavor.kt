/*
 * Names three theme flavors, and each one supplies its own colour set through colors().
 */
package us.zoom.prism.compose.theme

import us.zoom.proguard.DarkPrismColors
import us.zoom.proguard.LightPrismColors
import us.zoom.proguard.PrismColors

public sealed class ZMPrismThemeFlavor {
    public object DarkFlavor : ZMPrismThemeFlavor() {
        override fun colors(): PrismColors {
            return DarkPrismColors.get()
        }
    }
    /**
     * Returns a new PrismColors(). ZMPrismTheme never calls this one, because it resolves
     * DefaultFlavor to Dark or Light first.
     */
    public object DefaultFlavor : ZMPrismThemeFlavor() {
        override fun colors(): PrismColors {
            return PrismColors()
        }
    }
    public object LightFlavor : ZMPrismThemeFlavor() {
        override fun colors(): PrismColors {
            return LightPrismColors.get()
        }
    }

    public abstract fun colors(): PrismColors
}
