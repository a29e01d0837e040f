/*
 * Defines composable lambdas as fields of one object, each built once when the object initializes
 * and then reused wherever it is referenced. They cover an icon, a rename dialog title, cancel and
 * OK button labels, and a waiting indicator. None of them takes parameters or holds state, so the
 * same instance can be shared across callers.
 */
package us.zoom.meeting.inperson.page

import U.b_2
import W.g_2
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import b1.A_2
import us.zoom.proguard.PrismTheme
import us.zoom.videomeetings.R

internal object ComposableSingletonsZmPersonalMeetingPageKt {
    /**
     * The empty content description gives this 16 dp icon no spoken label.
     */
    val iconLambda: @Composable () -> Unit = {
        Icon(g_2.a(b_2.a_2.a), contentDescription = "", modifier = Modifier.size(16.dp))
    }
    val renameDialogTitleLambda: @Composable () -> Unit = {
        Text(stringResource(id = R.string.zm_f2f_rename_meeting_dialog_title_801548), fontSize = 17.sp, fontWeight = A_2.B.a())
    }
    /**
     * The RowScope receiver lets these labels fill any slot typed as RowScope content, such as a
     * Material3 button's content.
     */
    val cancelButtonLambda: @Composable RowScope.() -> Unit = {
        Text(stringResource(id = R.string.zm_btn_cancel))
    }
    val okButtonLambda: @Composable RowScope.() -> Unit = {
        Text(stringResource(id = R.string.zm_btn_ok))
    }

    // Spinner with a "waiting" label inside a rounded box.
    val waitingLambda: @Composable () -> Unit = {
        Box(
            modifier = Modifier
                .size(250.dp, 60.dp)
                .background(PrismTheme.colors.waitingBackground, MaterialTheme.shapes.f())
                .padding(8.dp),
            contentAlignment = Alignment.a.h()
        ) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(16.dp),
                verticalAlignment = Alignment.a.i()
            ) {
                // The 60 dp box loses 16 dp to its 8 dp padding on each side, which leaves 44 dp
                // of height, so this 42 dp spinner fits with 2 dp to spare.
                CircularProgressIndicator(
                    modifier = Modifier.size(42.dp),
                    color = PrismTheme.colors.waitingIndicator,
                    trackColor = MaterialTheme.colorScheme.T()
                )
                // The colors come from PrismTheme while the style comes from MaterialTheme, so
                // changing either theme restyles this label.
                Text(
                    stringResource(id = R.string.zm_msg_waiting),
                    color = PrismTheme.colors.waitingText,
                    style = MaterialTheme.typography.b()
                )
            }
        }
    }
}
