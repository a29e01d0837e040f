// Stand-in for the meeting engine's share state (the native meeting core is not available):
// the engine publishes who is sharing and the waiting message into these two values.
package com.belrozo.videobox.conference.ui.fragment.presentmode.infolabel.viewmodel.datasource

import androidx.fragment.app.FragmentActivity
import kotlinx.coroutines.flow.MutableStateFlow

class ShareInfoLabelDataSource(var activity: FragmentActivity?) {
    val shareUserName = MutableStateFlow<String?>(null)
    val waitingMessage = MutableStateFlow<String?>(null)
}
