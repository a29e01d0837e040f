package us.zoom.proguard

import androidx.compose.runtime.Composable

/** A dialog that the meeting's alert page shows over the meeting. */
interface MeetingDialogPage {
    @Composable
    fun MainPage()
}
