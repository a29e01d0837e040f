/*
 * Supplies switch colors as a sealed set of variations, each building its SwitchColors through
 * SwitchDefaults.colors from PrismTheme colors at composition time. The palette therefore follows
 * the current theme, and callers read colors inside a composable.
 */
package us.zoom.prism.compose.widgets.switches

import androidx.compose.material3.SwitchColors
import androidx.compose.material3.SwitchDefaults
import androidx.compose.runtime.Composable
import us.zoom.proguard.PrismTheme

sealed class ZMSwitchVariations {
    /**
     * The getter has to be composable because SwitchDefaults.colors is a composable function.
     */
    @get:Composable
    abstract val colors: SwitchColors

    /**
     * Checked and unchecked states trade roles: the checked thumb uses primary and the unchecked
     * thumb uses border. Disabled states alternate the two disabled tones, so the disabled checked
     * thumb is disabled while the disabled unchecked thumb is disabledVariant.
     */
    object Default : ZMSwitchVariations() {
        override val colors: SwitchColors
            @Composable
            get() = SwitchDefaults.colors(
                checkedThumbColor = PrismTheme.colors.primary,
                checkedTrackColor = PrismTheme.colors.surface,
                checkedBorderColor = PrismTheme.colors.surface,
                checkedIconColor = PrismTheme.colors.border,
                uncheckedThumbColor = PrismTheme.colors.border,
                uncheckedTrackColor = PrismTheme.colors.surfaceVariant,
                uncheckedBorderColor = PrismTheme.colors.border,
                uncheckedIconColor = PrismTheme.colors.surfaceVariant,
                disabledCheckedThumbColor = PrismTheme.colors.disabled,
                disabledCheckedTrackColor = PrismTheme.colors.disabledVariant,
                disabledCheckedBorderColor = PrismTheme.colors.disabledVariant,
                disabledCheckedIconColor = PrismTheme.colors.disabledVariant,
                disabledUncheckedThumbColor = PrismTheme.colors.disabledVariant,
                disabledUncheckedTrackColor = PrismTheme.colors.disabled,
                disabledUncheckedBorderColor = PrismTheme.colors.disabledVariant,
                disabledUncheckedIconColor = PrismTheme.colors.disabled
            )
    }
}
