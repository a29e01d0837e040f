package us.zoom.proguard

import android.content.Context
import us.zoom.component.clientbase.uicore.compose.ZmAbsComposePageController

/** Page controller of the meeting's popup layer. */
class MeetingPopupController(override val context: Context?) : ZmAbsComposePageController()
