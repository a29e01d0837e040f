package us.zoom.proguard

import android.content.Context
import us.zoom.component.clientbase.uicore.compose.ZmAbsComposePageController

/** Page controller of the in-meeting participant-list side page. */
class PlistPageController(override val context: Context?) : ZmAbsComposePageController()
