/*
 * Draws a 20 dp close icon, tinted by the theme's icon color, that empties the shared topic state
 * when tapped by handing the click to ShowEditMeetingTopicDlgClearAction.
 */
package us.zoom.meeting.inperson.page

import androidx.compose.material3.Icon
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.runtime.MutableState
import us.zoom.proguard.ClearIconFactory
import us.zoom.proguard.PrismIconId
import us.zoom.proguard.PrismTheme
import us.zoom.videomeetings.R

/**
 * Trailing icon of the meeting topic field; clicking it clears the text.
 */
internal class ShowEditMeetingTopicDlgClearIcon(private val name: MutableState<String>) {
    @Composable
    operator fun invoke() {
        // The click handler is remembered keyed on name, so recomposition reuses one action object
        // per state instance and builds a new one only when a different state is passed.
        Icon(
            ClearIconFactory.painter(PrismIconId.ZM_CLOSE),
            contentDescription = stringResource(R.string.zm_accessibility_clear_105990),
            modifier = Modifier
                .size(20.dp)
                .clickable(
                    onClick = remember(name) { ShowEditMeetingTopicDlgClearAction(name) }
                ),
            tint = PrismTheme.colors.iconColor()
        )
    }
}
