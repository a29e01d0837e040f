/*
 * Wraps the Material3 Switch with a default 52 by 32 dp size, an optional thumb icon and colors
 * taken from a ZMSwitchVariations value, and previews its states. ZMSwitch holds no state of its
 * own: the caller passes checked and must update it in onCheckedChange for the toggle to move.
 * PreviewSwitch renders four rows, each an unchecked and a checked switch, covering the enabled
 * and showIcon combinations.
 */
package us.zoom.prism.compose.widgets.switches

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.Switch
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import us.zoom.prism.compose.theme.ZMPrismTheme
import us.zoom.prism.compose.theme.ZMPrismThemeFlavor
import us.zoom.proguard.AlertIconFactory
import us.zoom.proguard.CloseIconFactory
import us.zoom.proguard.PrismIconId
import us.zoom.proguard.PrismSpacer
import us.zoom.proguard.PrismTheme

@Suppress("LongParameterList")
@Composable
fun ZMSwitch(
  checked: Boolean,
  onCheckedChange: (Boolean) -> Unit,
  showIcon: Boolean = false,
  enabled: Boolean = true,
  variations: ZMSwitchVariations = ZMSwitchVariations.Default,
  // falls back to 52dp x 32dp when not set
  customSize: DpSize? = null
) {
  // Size, icon and colors all resolve from the parameters on each recomposition, so changing
  // checked or variations restyles the same Switch.
  Switch(
      checked = checked,
      onCheckedChange = onCheckedChange,
      modifier =
          Modifier
              .size(customSize ?: DpSize(52.dp, 32.dp)),
      thumbContent =
          if (showIcon) {
            {
              // The painter is chosen from the checked argument rather than the Switch's internal
              // state: checked uses AlertIconFactory and unchecked uses CloseIconFactory, both
              // given PrismIconId.Check.
              Icon(
                  painter =
                      if (checked) {
                        AlertIconFactory.create(PrismIconId.Check)
                      } else {
                        CloseIconFactory.create(PrismIconId.Check)
                      },
                  contentDescription = "")
            }
          } else {
            // A null thumbContent lets Switch draw its plain thumb, which is what the default
            // showIcon = false produces.
            null
          },
      enabled = enabled,
      colors = variations.colors,
  )
}

@Preview
@Composable
fun PreviewSwitch() {
  ZMPrismTheme(ZMPrismThemeFlavor.DefaultFlavor) {
    // Rows run top to bottom as plain, disabled, with icon, and disabled with icon, each showing
    // unchecked then checked.
    Column(
        modifier = Modifier.background(color = PrismTheme.colors.background),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally) {
          // One number sets both gaps: it goes to PrismSpacer between the two switches and, as
          // 30.dp, to the Spacer between rows.
          val space = 30f
          Row(
              horizontalArrangement = Arrangement.Center,
              verticalAlignment = Alignment.CenterVertically) {
                // The no-op callback never changes the constant checked value, so tapping a
                // preview switch leaves it where it is.
                ZMSwitch(checked = false, onCheckedChange = {})
                PrismSpacer(space, Modifier)
                ZMSwitch(checked = true, onCheckedChange = {})
              }
          Spacer(Modifier.height(space.dp))
          Row(
              horizontalArrangement = Arrangement.Center,
              verticalAlignment = Alignment.CenterVertically) {
                ZMSwitch(checked = false, onCheckedChange = {}, enabled = false)
                PrismSpacer(space, Modifier)
                ZMSwitch(checked = true, onCheckedChange = {}, enabled = false)
              }
          Spacer(Modifier.height(space.dp))
          Row(
              horizontalArrangement = Arrangement.Center,
              verticalAlignment = Alignment.CenterVertically) {
                ZMSwitch(checked = false, onCheckedChange = {}, showIcon = true)
                PrismSpacer(space, Modifier)
                ZMSwitch(checked = true, onCheckedChange = {}, showIcon = true)
              }
          Spacer(Modifier.height(space.dp))
          Row(
              horizontalArrangement = Arrangement.Center,
              verticalAlignment = Alignment.CenterVertically) {
                ZMSwitch(checked = false, onCheckedChange = {}, showIcon = true, enabled = false)
                PrismSpacer(space, Modifier)
                ZMSwitch(checked = true, onCheckedChange = {}, showIcon = true, enabled = false)
              }
        }
  }
}
