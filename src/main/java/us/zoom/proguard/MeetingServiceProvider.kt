package us.zoom.proguard

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** The running meeting's services, over its SDK. */
object MeetingServiceProvider {
    class MeetingService(private val sdk: () -> MeetingSdk) {
        /** Hands the SDK the name and passcode that the join waits for; cancel leaves instead. */
        fun submitNamePasscode(scope: CoroutineScope, passcode: String, name: String, cancel: Boolean) {
            scope.launch { if (cancel) sdk().leave() else sdk().submitNamePasscode(passcode, name) }
        }
    }

    private val service = MeetingService { ZmMeetingLayoutModule.sdk }

    fun getService(context: MeetingContext): MeetingService = service
}
