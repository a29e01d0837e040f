package us.zoom.proguard

import us.zoom.component.businessline.meeting.api.enums.IRootPageLayout

/** Answers the pages' questions about the meeting as the SDK has it now. */
class MeetingStatusQuerier(private val sdk: MeetingSdk) {
    fun getCurrentLayout(): IRootPageLayout = sdk.layoutMode.value
}
