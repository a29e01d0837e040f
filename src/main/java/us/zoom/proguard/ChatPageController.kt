package us.zoom.proguard

import android.content.Context
import us.zoom.component.clientbase.uicore.compose.ZmAbsComposePageController

/** Page controller of the in-meeting chat side page. */
class ChatPageController(override val context: Context?) : ZmAbsComposePageController()
