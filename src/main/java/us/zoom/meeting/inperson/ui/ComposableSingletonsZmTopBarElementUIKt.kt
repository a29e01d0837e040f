/*
 * Provides two white-tinted icon lambdas, a back icon and a more icon, each loading a drawable
 * resource and taking its content description from a string resource.
 */
package us.zoom.meeting.inperson.ui

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import us.zoom.videomeetings.R
import androidx.compose.ui.graphics.Color

object ComposableSingletonsZmTopBarElementUIKt {

    /**
     * Loads the drawable as an ImageVector, whereas moreIcon goes through painterResource; both
     * end up in the same Icon call with a white tint.
     */
    val backIcon: @Composable () -> Unit = {
        Icon(
            imageVector = ImageVector.vectorResource(R.drawable.zm_ic_btn_back_vector),
            contentDescription = stringResource(R.string.zm_mi_minimize_meeting_32646),
            tint = Color.White
        )
    }

    val moreIcon: @Composable () -> Unit = {
        Icon(
            painter = painterResource(R.drawable.zm_ic_btn_more_vector),
            contentDescription = stringResource(R.string.zm_btn_more),
            tint = Color.White
        )
    }
}
