package us.zoom.proguard

import android.content.Context
import us.zoom.component.clientbase.uicore.compose.ZmAbsComposePageController

/** Page controller of the blank page, which shows nothing of its own. */
class BlankPageController(override val context: Context?) : ZmAbsComposePageController()
