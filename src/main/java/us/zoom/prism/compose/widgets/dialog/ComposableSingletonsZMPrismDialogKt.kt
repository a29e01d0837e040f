/*
 * Supplies a fixed dialog body: a large, horizontally centered destructive-primary button labeled
 * "Dialog Content" whose click does nothing.
 */
package us.zoom.prism.compose.widgets.dialog

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import us.zoom.prism.compose.widgets.button.ButtonColors
import us.zoom.prism.compose.widgets.button.ButtonSize
import us.zoom.prism.compose.widgets.button.ZmBasicButton

/**
 * Being an extension on ColumnScope, it can only run inside a column scope, which is what makes
 * the horizontal Modifier.align call available.
 */
val dialogContent: @Composable ColumnScope.() -> Unit = {
    ZmBasicButton(
        modifier = Modifier
            .align(Alignment.CenterHorizontally),
        text = "Dialog Content",
        onClick = {},
        size = ButtonSize.Large,
        variation = ButtonColors.DestructivePrimary,
    )
}
