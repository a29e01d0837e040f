package us.zoom.proguard

import android.content.Context
import us.zoom.component.clientbase.uicore.compose.ZmAbsComposePageController

/** Page controller of the sign-language (ASL) scene. */
class ASLController(override val context: Context?) : ZmAbsComposePageController()
