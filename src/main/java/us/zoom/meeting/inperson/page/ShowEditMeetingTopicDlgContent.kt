package us.zoom.meeting.inperson.page

import L.h_2
import M.x_2
import M.y_2
import Z.d1_2
import Z.g1_2
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.unit.dp
import c0.d0_2
import c1.r_2
import us.zoom.proguard.PrismTheme
import colorspace.p0_2

/**
 * Text field of the edit meeting topic dialog.
 */
internal class ShowEditMeetingTopicDlgContent(
    private val keyboardController: SoftwareKeyboardController?,
    private val name: d0_2<String>
) {
    @Composable
    operator fun invoke() {
        // Handlers are remembered per key, so recomposition reuses them. Keyboard Done only hides
        // the keyboard and never updates the topic. All container states share one background and
        // both borders one colour, so focus leaves the look unchanged.
        g1_2.a(
            value = ZmPersonalMeetingPage.readTopicStatic(name),
            onValueChange = remember(name) { ShowEditMeetingTopicDlgSetName(name) },
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 10.dp),
            placeholder = { ShowEditMeetingTopicDlgField(name)() },
            trailingIcon = { ShowEditMeetingTopicDlgClearIcon(name)() },
            keyboardOptions = y_2.g.a().c(keyboardType = c1.y_2.b.h(), imeAction = r_2.b.b()),
            keyboardActions = x_2(
                onDone = remember(keyboardController) { ShowEditMeetingTopicDlgKeyboardHide(keyboardController) }
            ),
            singleLine = true,
            shape = h_2.c(10.dp),
            colors = d1_2.a.d(
                focusedContainerColor = PrismTheme.colors().fieldBackground(),
                unfocusedContainerColor = PrismTheme.colors().fieldBackground(),
                disabledContainerColor = PrismTheme.colors().fieldBackground(),
                focusedBorderColor = p0_2.b.g(),
                unfocusedBorderColor = p0_2.b.g()
            )
        )
    }
}
