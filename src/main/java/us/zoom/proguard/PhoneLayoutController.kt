package us.zoom.proguard

import android.content.Context
import us.zoom.component.clientbase.uicore.compose.ZmAbsComposePageController

/** Controller of the phone layout, which only arranges its child pages. */
class PhoneLayoutController(override val context: Context?) : ZmAbsComposePageController()
