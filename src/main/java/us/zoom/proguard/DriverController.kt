package us.zoom.proguard

import android.content.Context
import us.zoom.component.clientbase.uicore.compose.ZmAbsComposePageController

/** Controller of the driving-mode scene, whose fragment needs a context for its container. */
class DriverController(override val context: Context) : ZmAbsComposePageController()
